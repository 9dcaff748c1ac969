/*
 * Parameter-only request whose interface name is its class name, getContentBookmark.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getContentBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

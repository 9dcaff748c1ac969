/*
 * Parameter-only request whose interface name is its class name, addUserBookmark.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class addUserBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

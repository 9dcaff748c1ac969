/*
 * Parameter-only request whose interface name is its class name, searchContent.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class searchContent extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

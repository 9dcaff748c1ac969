/*
 * Parameter-only request whose interface name is its class name, deleteBookmark.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class deleteBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

/*
 * Parameter-only request whose interface name is its class name, getBookCart4Guest.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getBookCart4Guest extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

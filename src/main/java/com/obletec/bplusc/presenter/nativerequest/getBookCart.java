/*
 * Parameter-only request whose interface name is its class name, getBookCart.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getBookCart extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

/*
 * Parameter-only request whose interface name is its class name, getBookOrder.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getBookOrder extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

/*
 * Parameter-only request whose interface name is its class name, getBookOrderInfo.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getBookOrderInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

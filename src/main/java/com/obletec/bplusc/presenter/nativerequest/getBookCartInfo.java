/*
 * Parameter-only request whose interface name is its class name, getBookCartInfo.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getBookCartInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

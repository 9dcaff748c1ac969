/*
 * Parameter-only request whose interface name is its class name, getProductInfo.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getProductInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

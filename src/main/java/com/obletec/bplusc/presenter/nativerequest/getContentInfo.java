/*
 * Parameter-only request whose interface name is its class name, getContentInfo.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getContentInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

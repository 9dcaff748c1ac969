/*
 * Parameter-only request whose interface name is its class name, getContent.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getContent extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

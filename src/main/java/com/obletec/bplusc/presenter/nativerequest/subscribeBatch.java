/*
 * Parameter-only request whose interface name is its class name, subscribeBatch.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class subscribeBatch extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

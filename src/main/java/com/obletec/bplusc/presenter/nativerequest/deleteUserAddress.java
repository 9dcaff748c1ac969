/*
 * Parameter-only request whose interface name is its class name, deleteUserAddress.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class deleteUserAddress extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

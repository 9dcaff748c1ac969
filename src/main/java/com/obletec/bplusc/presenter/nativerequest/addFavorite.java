/*
 * Parameter-only request whose interface name is its class name, addFavorite.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class addFavorite extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

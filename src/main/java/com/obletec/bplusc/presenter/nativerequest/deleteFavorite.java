/*
 * Parameter-only request whose interface name is its class name, deleteFavorite.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class deleteFavorite extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

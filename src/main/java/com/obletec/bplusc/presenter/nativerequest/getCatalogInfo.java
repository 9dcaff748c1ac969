/*
 * Parameter-only request whose interface name is its class name, getCatalogInfo.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getCatalogInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

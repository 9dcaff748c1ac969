/*
 * Parameter-only request whose interface name is its class name, getBlockContent.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getBlockContent extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

/*
 * Parameter-only request whose interface name is its class name, syncLocalBook.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class syncLocalBook extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

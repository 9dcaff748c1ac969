/*
 * Parameter-only request whose interface name is its class name, feedback.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class feedback extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

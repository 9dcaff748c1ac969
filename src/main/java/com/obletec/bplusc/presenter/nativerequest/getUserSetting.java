/*
 * Parameter-only request whose interface name is its class name, getUserSetting.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getUserSetting extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

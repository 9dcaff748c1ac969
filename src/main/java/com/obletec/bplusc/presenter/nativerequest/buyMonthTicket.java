/*
 * Parameter-only request whose interface name is its class name, buyMonthTicket.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class buyMonthTicket extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

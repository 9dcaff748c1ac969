/*
 * Parameter-only request whose interface name is its class name, getRecommendMsg.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getRecommendMsg extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

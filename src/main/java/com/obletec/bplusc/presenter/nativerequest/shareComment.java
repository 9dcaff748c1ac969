/*
 * Parameter-only request whose interface name is its class name, shareComment.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class shareComment extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

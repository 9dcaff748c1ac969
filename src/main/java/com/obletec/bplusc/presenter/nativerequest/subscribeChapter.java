/*
 * Parameter-only request whose interface name is its class name, subscribeChapter.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class subscribeChapter extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

/*
 * Parameter-only request whose interface name is its class name, getChapterInfo.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class getChapterInfo extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

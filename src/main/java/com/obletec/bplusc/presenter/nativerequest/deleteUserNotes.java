/*
 * Parameter-only request whose interface name is its class name, deleteUserNotes.
 */
package com.obletec.bplusc.presenter.nativerequest;

public class deleteUserNotes extends NativeRequest {
    private static final long serialVersionUID = 1L;
}

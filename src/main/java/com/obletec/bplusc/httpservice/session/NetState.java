package com.obletec.bplusc.httpservice.session;

/**
 * Whether a network connection is up.
 */
public enum NetState {
    CONNECTED, NOT_CONNECTED
}

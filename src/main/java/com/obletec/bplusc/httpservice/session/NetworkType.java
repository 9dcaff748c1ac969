package com.obletec.bplusc.httpservice.session;

/**
 * Kind of the active network connection.
 */
public enum NetworkType {
    OTHER_NETWORKS, MOBILE_NET, MOBILE_WAP, WIFI, UNKNOWN
}

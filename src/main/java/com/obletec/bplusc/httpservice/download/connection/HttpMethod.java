/*
 * The two request methods HttpConnection.connect tells apart; only POST writes a body.
 */
package com.obletec.bplusc.httpservice.download.connection;

public enum HttpMethod {
    HTTP_GET,
    HTTP_POST;
}

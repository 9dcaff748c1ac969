package com.obletec.bplusc.drm.http;

/**
 * The outcome of an HttpRequest. status: 0 answered, 2 refused by HTTP (errorCode holds the HTTP
 * status), 11 timed out, 3 any other failure. resultCode is the server's "resultCode" header.
 */
public class HttpResponse {
    public int status;
    public String resultCode;
    public byte[] data;
    public int errorCode;
}

package com.obletec.bplusc.drm.http;

import com.obletec.bplusc.net.observer.ResponseObserver;

/**
 * A form POST to url; params holds name/value pairs in order.
 */
public class HttpRequest {
    public final String url;
    public final String[] params;
    public final ResponseObserver observer;
    public int requestType;

    public HttpRequest(String url, String[] params, ResponseObserver observer) {
        this.url = url;
        this.params = params;
        this.observer = observer;
    }
}

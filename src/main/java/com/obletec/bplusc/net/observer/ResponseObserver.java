package com.obletec.bplusc.net.observer;

import com.obletec.bplusc.drm.http.HttpResponse;

/**
 * Receives the response of a submitted HttpRequest.
 */
public interface ResponseObserver {
    void onResponse(HttpResponse response);
}

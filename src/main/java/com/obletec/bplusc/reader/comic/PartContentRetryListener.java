package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * Retries a part request that failed on the network; declining closes the reader.
 */
class PartContentRetryListener implements LoginCallback {
    final ComicReader reader;
    final int requestType;

    PartContentRetryListener(ComicReader reader, int requestType) {
        this.reader = reader;
        this.requestType = requestType;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            reader.requestPartContent();
        } else {
            reader.exitReader();
        }
    }
}

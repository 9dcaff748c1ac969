package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * Retries an order that failed on the network; declining closes the reader.
 */
class SubscribeRetryListener implements LoginCallback {
    final ComicReader reader;

    SubscribeRetryListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            reader.requestPurchase();
        } else {
            reader.exitReader();
        }
    }
}

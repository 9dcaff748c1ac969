/*
 * LoginCallback used after a network failure: on resend it reissues the reader request that
 * matches requestId, and on decline it closes the reader only when the chapter info request (id 2)
 * failed.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * Retries the request that failed on the network, by its request id.
 */
class RequestRetryListener implements LoginCallback {
    final ComicReader reader;
    final int requestId;

    RequestRetryListener(ComicReader reader, int requestId) {
        this.reader = reader;
        this.requestId = requestId;
    }

    @Override
    public void resendRequest(boolean resend) {
        // For a declined retry, any id other than 2 just returns and leaves the reader open.
        if (!resend) {
            // without the chapter there is nothing to read
            if (requestId == 2) {
                reader.exitReader();
            }
            return;
        }
        switch (requestId) {
            case 2:
                reader.requestChapterInfoOnline();
                // Only the chapter info retry also pushes a request marker, as the refresh and
                // relogin paths do after a part request.
                reader.pushRequestMarker();
                break;
            case 4:
                reader.restorePosition();
                break;
            case 6:
                reader.requestFavorite();
                break;
            case 8:
                reader.requestPurchase();
                break;
            case 11:
                reader.requestSubscribeCatalog();
                break;
            // Any other id, including one not listed here, falls back to asking for the chapter
            // part again.
            default:
                reader.requestPartContent();
                break;
        }
    }
}

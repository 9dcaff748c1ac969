package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a sign-in, sends the order for the chapter.
 */
class OrderLoginCallback implements LoginCallback {
    final ComicReader reader;

    OrderLoginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            reader.requestPurchase();
        }
    }
}

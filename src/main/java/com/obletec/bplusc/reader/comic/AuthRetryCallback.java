package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a sign-in, asks for the chapter's part again; without one the reader closes.
 */
class AuthRetryCallback implements LoginCallback {
    final ComicReader reader;

    AuthRetryCallback(ComicReader reader) {
        this.reader = reader;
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

package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a sign-in, asks for the chapter information; without one the reader closes.
 */
class AuthLoginCallback implements LoginCallback {
    final ComicReader reader;

    AuthLoginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            reader.requestChapterInfoOnline();
            reader.pushRequestMarker();
        } else {
            reader.exitReader();
        }
    }
}

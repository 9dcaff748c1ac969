package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * The server asked for a new sign-in (9009): after it the chapter is asked for again; without it
 * the reader closes.
 */
class ReloginCallback implements LoginCallback {
    final ComicReader reader;

    ReloginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            reader.requestPartContent();
            reader.pushRequestMarker();
        } else {
            reader.exitReader();
        }
    }
}

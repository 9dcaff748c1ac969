package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a sign-in, adds the bookmark the user asked for.
 */
class BookmarkLoginCallback implements LoginCallback {
    final ComicReader reader;

    BookmarkLoginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            reader.restorePosition();
        }
    }
}

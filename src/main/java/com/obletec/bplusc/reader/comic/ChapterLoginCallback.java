package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a sign-in, asks for the chapter information again.
 */
class ChapterLoginCallback implements LoginCallback {
    final ComicReader reader;

    ChapterLoginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            reader.requestChapterInfo();
        }
    }
}

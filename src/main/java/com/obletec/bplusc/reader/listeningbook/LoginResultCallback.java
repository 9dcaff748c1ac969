package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a login, adds the user bookmark the user asked for.
 */
class LoginResultCallback implements LoginCallback {
    final ListeningBookActivity activity;

    LoginResultCallback(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            activity.markUserBookmark();
        }
    }
}

/*
 * Login callback that repeats the chapter request through requestPageInfo only when resend is
 * true. When resend is false it does nothing.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a login, asks for the chapter again.
 */
class LoginPromptCallback implements LoginCallback {
    final ListeningBookActivity activity;

    LoginPromptCallback(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            activity.requestPageInfo();
        }
    }
}

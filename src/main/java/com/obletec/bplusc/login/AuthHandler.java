package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

/**
 * The reply to the local books sync that follows a login (what 43); the server keeps the list,
 * so the result is only logged.
 */
class AuthHandler extends Handler {
    final LoginModel model;

    AuthHandler(LoginModel model) {
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.debug("LoginModel", "local books sync result " + msg.arg1);
    }
}

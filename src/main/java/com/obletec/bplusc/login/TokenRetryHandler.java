package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.presenter.TokenPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Message 0 asks the server for the login token that the login SMS (its UUID) stands for; the
 * reply (what 44) goes to LoginModel.onTokenResult.
 */
class TokenRetryHandler extends Handler {
    final LoginModel model;

    TokenRetryHandler(LoginModel model, Looper looper) {
        super(looper);
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("uuid", model.tokenManager.getUuid());
            bundle.putString("simsi", model.tokenManager.getImsiDigest());
            new TokenPresenter(model.context, this).sendRequest(bundle);
        } else if (msg.what == 44) {
            model.onTokenResult(String.valueOf(msg.arg1), (ResponseData) msg.obj);
        }
    }
}

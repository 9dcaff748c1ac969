package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.session.NetStateManager;

/**
 * Told of each network change (message 0 from NetStateManager, the NetworkInfo in obj while
 * connected). The login type depends on the kind of network, so a new kind makes the next
 * getLoginType determine it again.
 */
class TokenHandler extends Handler {
    final LoginModel model;

    TokenHandler(LoginModel model) {
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null && model.networkType != NetStateManager.getProxyType()) {
            model.networkType = NetStateManager.getProxyType();
            model.loginType = LoginModel.LOGIN_TYPE_NO_LOGIN;
        }
    }
}

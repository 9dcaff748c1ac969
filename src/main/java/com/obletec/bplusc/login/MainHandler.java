package com.obletec.bplusc.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;

import java.io.Serializable;

/**
 * Replies to LoginModel's requests: the authenticate reply (what 40, its cache file in obj), the
 * login page image (what 1, code in arg2), the recommendations (what 42) and the upload of the
 * phone's bookmarks (what 37), after which the shelf takes the server's. The user info reply
 * needs nothing more.
 */
class MainHandler extends Handler {
    final LoginModel model;

    MainHandler(LoginModel model) {
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 40:
            model.onAuthenticateResult(String.valueOf(msg.arg1), (String) msg.obj);
            break;
        case 1:
            if (msg.arg2 == 0) {
                model.renameLoginImage();
            }
            break;
        case 42:
            // The shelf's banner shows the recommendations once they arrived.
            if (msg.arg1 == 0) {
                AppConfig.setRecommendationLoaded(true);
                Intent intent = new Intent("GET_RECOMMENDMSG_SUCCESS_listenlistencpxy");
                intent.putExtra("recommend", (Serializable) msg.obj);
                model.context.sendBroadcast(intent);
            }
            break;
        case 37:
            model.syncLocalShelf();
            break;
        default:
            break;
        }
    }
}

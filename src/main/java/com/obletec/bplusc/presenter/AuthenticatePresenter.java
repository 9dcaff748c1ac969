package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Signs the user in. Posts what=40 with the code in arg1 and the path of the cached reply in obj.
 */
public class AuthenticatePresenter extends AbsPresenter {

    public AuthenticatePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = getCacheFile();
        message.what = 40;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "authenticate4";
    }
}

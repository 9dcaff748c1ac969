package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Tells the server which store books are on the shelf. Posts what=43 with the code in arg1 and the cached syncLocalBook reply.
 */
public class LocalBookSyncPresenter extends AbsPresenter {

    public LocalBookSyncPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 43;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "syncLocalBook";
    }
}

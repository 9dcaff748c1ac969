/*
 * Sends the block content request and posts its reply as message 25, with the numeric reply code
 * in arg1 and the parsed cached document in obj. Replies that arrive after the handler is cleared
 * are dropped.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BlockContentPresenter extends AbsPresenter {

    public BlockContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }


    @Override
    public void onResponse(final String code, final Bundle params) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 25;
        handler.sendMessage(message);

    }

    @Override
    public String getRequestName() {
        return "getBlockContent";
    }
}

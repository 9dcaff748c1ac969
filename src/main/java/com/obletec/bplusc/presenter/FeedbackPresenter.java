/*
 * Sends the feedback request and posts the reply as message 70, carrying only the numeric result
 * code in arg1 and no document.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class FeedbackPresenter extends AbsPresenter {

    public FeedbackPresenter(Context context, Handler handler) {
        super(context, handler);
    }


    @Override
    public void onResponse(final String code, final Bundle params) {

        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.what = 70;
        handler.sendMessage(message);
    }


    @Override
    protected String getRequestName() {
        return "feedback";
    }

}

/*
 * Asks the server for recommendation messages and passes the reply to the handler as one message,
 * without parsing it.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Recommendations, read from Response.GetRecommendMsgRsp.remmendMsgList.remmendMsg. Posts what=42 with the code in arg1 and the cached getRecommendMsg reply.
 */
public class RecommendPresenter extends AbsPresenter {

    public RecommendPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        // A code that isn't a decimal integer makes parseInt throw, and a null handler means the
        // message is built but never sent.
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 42;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "getRecommendMsg";
    }
}

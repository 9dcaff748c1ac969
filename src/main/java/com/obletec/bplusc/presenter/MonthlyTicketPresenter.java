package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Spends a monthly ticket on a content. Posts what=15 with the code in arg1 and the cached buyMonthTicket reply.
 */
public class MonthlyTicketPresenter extends AbsPresenter {

    public MonthlyTicketPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 15;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "buyMonthTicket";
    }
}

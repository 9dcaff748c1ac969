/*
 * Requests book order info; the reply is posted as message 31, with the numeric result code in
 * arg1 and the parsed cache document in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookOrderInfoPresenter extends AbsPresenter {

    public BookOrderInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }


    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 31;
        handler.sendMessage(message);

    }

    @Override
    protected String getRequestName() {
        return "getBookOrderInfo";
    }

}

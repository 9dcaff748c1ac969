/*
 * Requests the book order and forwards each reply as message 30, carrying the parsed code in arg1
 * and the loaded cache document in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookOrderPresenter extends AbsPresenter {

    public BookOrderPresenter(Context context, Handler handler) {
        super(context, handler);
    }


    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 30;
        handler.sendMessage(message);

    }

    @Override
    protected String getRequestName() {
        return "getBookOrder";
    }

}

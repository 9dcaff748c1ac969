/*
 * Requests the book cart and posts each reply as message 60, with the integer code in arg1 and the
 * cached reply document in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookCartPresenter extends AbsPresenter {

    public BookCartPresenter(Context context, Handler handler) {
        super(context, handler);
    }


    @Override
    public void onResponse(final String code, final Bundle params) {

        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 60;
        handler.sendMessage(message);
    }


    @Override
    protected String getRequestName() {
        return "getBookCart";
    }

}

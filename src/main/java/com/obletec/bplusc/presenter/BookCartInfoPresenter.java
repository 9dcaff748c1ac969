/*
 * Requests book cart info; each reply is posted as message 59, with the parsed code in arg1 and
 * the document loaded from the cache file in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookCartInfoPresenter extends AbsPresenter {

    public BookCartInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }


    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 59;
        handler.sendMessage(message);

    }

    @Override
    protected String getRequestName() {
        return "getBookCartInfo";
    }

}

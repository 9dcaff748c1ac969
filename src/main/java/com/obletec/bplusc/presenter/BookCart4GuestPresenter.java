/*
 * Sends the guest book cart request; the reply becomes message 58 with the numeric code in arg1
 * and the document parsed by loadDocument in obj. Nothing is posted once release has cleared the
 * handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class BookCart4GuestPresenter extends AbsPresenter {

    public BookCart4GuestPresenter(Context context, Handler handler) {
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
        message.what = 58;
        handler.sendMessage(message);

    }

    @Override
    protected String getRequestName() {
        return "getBookCart4Guest";
    }

}

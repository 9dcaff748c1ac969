/*
 * Sends the catalog info request and posts the reply as message 21, with the integer code in arg1
 * and the parsed cached document in obj. It returns early when the handler has been cleared.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class CatalogInfoPresenter extends AbsPresenter {

    public CatalogInfoPresenter(Context context, Handler handler) {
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
        message.what = 21;
        handler.sendMessage(message);
    }

    @Override
    public String getRequestName() {
        return "getCatalogInfo";
    }
}

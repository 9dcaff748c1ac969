package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Orders one chapter of a comic or magazine and fetches it, with the part content's parameters.
 * Posts what=13 with the code in arg1 and the cached subscribeChapter reply.
 */
public class ProductDetailPresenter extends AbsPresenter {

    public ProductDetailPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 13;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "subscribeChapter";
    }
}

package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Subscribes to a catalog (a monthly package). Posts what=11 with the code in arg1 and the cached subscribeCatalog reply.
 */
public class SubscribeCatalogPresenter extends AbsPresenter {

    public SubscribeCatalogPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 11;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "subscribeCatalog";
    }
}

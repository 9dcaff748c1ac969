package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Orders the chapter being read and fetches it. readerType tells which reader asks. Posts what=9 with the code in arg1 and the cached subscribeChapter reply.
 */
public class ReaderContentPresenter extends AbsPresenter {
    public ReaderType readerType;

    public ReaderContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 9;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "subscribeChapter";
    }
}

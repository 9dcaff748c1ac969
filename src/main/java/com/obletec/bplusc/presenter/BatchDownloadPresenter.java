package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Orders a number of chapters to download together. Posts what=82 with the code in arg1 and the cached subscribeBatch reply.
 */
public class BatchDownloadPresenter extends AbsPresenter {

    public BatchDownloadPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 82;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "subscribeBatch";
    }
}

/*
 * Handler that forwards each message to the product screen's onRequestResult. It passes arg1
 * converted to a string, then what and obj unchanged.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

class ProductInfoHandler extends Handler {
    final ChapterProductInfo activity;

    ProductInfoHandler(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.onRequestResult(String.valueOf(msg.arg1), msg.what, msg.obj);
    }
}

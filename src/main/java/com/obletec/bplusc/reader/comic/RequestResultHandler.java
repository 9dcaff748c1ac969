package com.obletec.bplusc.reader.comic;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the other presenters' replies to the reader, by request id.
 */
class RequestResultHandler extends Handler {
    final ComicReader reader;

    RequestResultHandler(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        reader.handleResult(String.valueOf(msg.arg1), msg.what, msg.obj);
    }
}

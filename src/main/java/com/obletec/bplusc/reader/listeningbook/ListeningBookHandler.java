package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

/**
 * Hands every presenter reply to the activity. The cover download (what=1) carries its status in
 * arg2, every other request in arg1.
 */
class ListeningBookHandler extends Handler {
    final ListeningBookActivity activity;

    ListeningBookHandler(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int status = msg.what == 1 ? msg.arg2 : msg.arg1;
        activity.handleResult(String.valueOf(status), msg.what, msg.obj);
    }
}

package com.obletec.bplusc.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Hands the reply to an order of a chapter (subscribeChapter with the part content's parameters) to the
 * screen as an order result, the reply in the bundle under "doc". isXML stays unset: it marks a
 * reply that asks for an order, which this one answers.
 */
class DetailHandler extends Handler {
    final ChapterProductInfo activity;

    DetailHandler(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        bundle.putSerializable("doc", (ResponseData) msg.obj);
        activity.onOrderResult(String.valueOf(msg.arg1), msg.what, bundle);
    }
}

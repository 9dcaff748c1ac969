package com.obletec.bplusc.reader.comic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Hands the chapter part replies to the reader: an XML reply goes in the bundle under "doc" with
 * isXML set, and a 2016 reply also brings the offer read from it.
 */
class ContentHandler extends Handler {
    final ComicReader reader;

    ContentHandler(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        Object response = msg.obj;
        if (msg.obj instanceof ResponseData) {
            data.putBoolean("isXML", true);
            data.putSerializable("doc", (ResponseData) msg.obj);
            if (msg.arg1 == 2016) {
                response = ContentDocParser.parse((ResponseData) msg.obj);
            }
        }
        reader.handleResultPartContent(String.valueOf(msg.arg1), msg.what, data, response);
    }
}

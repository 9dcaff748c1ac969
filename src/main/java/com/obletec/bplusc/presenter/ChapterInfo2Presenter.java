/*
 * Requests chapter info in its second form and posts the reply as message 12 with the numeric code
 * in arg1. Unlike most presenters, it chooses a parser for the cache file by reply code. It also
 * overrides prepareParams to add nothing.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.parser.XmlDocParser;

public class ChapterInfo2Presenter extends AbsPresenter{
    public ChapterInfo2Presenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.what = 12;
        String filePath = getCacheFile();
        // For example, code "0" uses XmlDocParser, "2016" uses ContentDocParser and "500" falls to
        // loadDocument; every branch reads the path from getCacheFile.
        if (message.arg1 == 0) {
            message.obj = XmlDocParser.parse(filePath);
        } else if (message.arg1 == 2016) {
            message.obj = ContentDocParser.parse(filePath);
        } else {
            message.obj = loadDocument();
        }
        handler.sendMessage(message);
    }

    @Override
    public void prepareParams(Bundle params) {

    }

    @Override
    public String getRequestName() {
        return "getChapterInfo2";
    }
}

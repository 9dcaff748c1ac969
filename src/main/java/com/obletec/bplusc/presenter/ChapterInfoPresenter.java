/*
 * Requests chapter info and posts message 2 with the integer code in arg1, and posts nothing when
 * the handler has been cleared.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.parser.ContentDocParser;

public class ChapterInfoPresenter extends AbsPresenter {

    public ChapterInfoPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        if (handler == null) {
            return;
        }
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        // Code 2016 reads the cache file through ContentDocParser; every other code goes through
        // the generic loadDocument.
        if (message.arg1 == 2016) {
            message.obj = ContentDocParser.parse(getCacheFile());
        } else {
            message.obj = loadDocument();
        }
        message.what = 2;
        handler.sendMessage(message);

    }

    @Override
    public String getRequestName() {
        return "getChapterInfo";
    }
}

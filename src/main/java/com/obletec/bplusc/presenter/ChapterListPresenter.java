/*
 * Requests the chapter list and posts message 67. The document is parsed before the handler check,
 * so the cache file is read even when no message is sent.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ChapterListPresenter extends AbsPresenter {

    public ChapterListPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 67;
        if (handler != null) {
			handler.sendMessage(message);
		}
    }

    @Override
	protected String getRequestName() {
        return "getChapterList";
    }

}

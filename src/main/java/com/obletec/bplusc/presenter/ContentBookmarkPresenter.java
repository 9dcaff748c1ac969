/*
 * Requests content bookmarks and posts message 68 with the parsed document in obj. The code passes
 * through Integer.valueOf and is unboxed into arg1, so non-numeric text throws
 * NumberFormatException.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ContentBookmarkPresenter extends AbsPresenter {

    public ContentBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.obj = loadDocument();
        message.what = 68;
        message.arg1=Integer.valueOf(code);
        handler.sendMessage(message);
    }

    @Override
    protected String getRequestName() {
        return "getContentBookmark";
    }
}

package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Saves the position reached in a content (contentID, chapterID, position). Posts what=5 with the code in arg1 and the cached addSystemBookmark reply.
 */
public class SystemBookmarkPresenter extends AbsPresenter {

    public SystemBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 5;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "addSystemBookmark";
    }
}

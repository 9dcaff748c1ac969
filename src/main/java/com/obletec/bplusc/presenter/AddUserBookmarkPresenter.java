package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Adds a bookmark the user set (contentID, chapterID, position). Posts what=4 with the code in arg1 and the cached addUserBookmark reply.
 */
public class AddUserBookmarkPresenter extends AbsPresenter {

    public AddUserBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 4;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "addUserBookmark";
    }
}

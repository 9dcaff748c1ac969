package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends the shelf's reading positions ("bookmarkList") and answers the user's bookmarks. Posts what=37 with the code in arg1 and the cached syncBookmark reply.
 */
public class BookmarkSyncPresenter extends AbsPresenter {

    public BookmarkSyncPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 37;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "syncBookmark";
    }
}

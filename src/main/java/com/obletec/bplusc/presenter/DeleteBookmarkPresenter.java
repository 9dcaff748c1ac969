package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Deletes a bookmark by "bookmarkId". Posts what=38 with the code in arg1 and the cached deleteBookmark reply.
 */
public class DeleteBookmarkPresenter extends AbsPresenter {

    public DeleteBookmarkPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 38;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "deleteBookmark";
    }
}

/*
 * Sends the delete-notes request and posts message 90 with the code and parsed document. The
 * document is still read when the handler is null, but then no message is sent.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DeleteUserNotesPresenter extends AbsPresenter {

    public DeleteUserNotesPresenter(Context context, Handler handler) {
        super(context, handler);
    }


    @Override
    public void onResponse(final String code, final Bundle params) {

        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 90;
        if (handler != null) {
			handler.sendMessage(message);
		}
    }


    @Override
    protected String getRequestName() {
        return "deleteUserNotes";
    }

}

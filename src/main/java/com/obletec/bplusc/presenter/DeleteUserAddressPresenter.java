/*
 * Sends the delete-address request. The reply posts as message 50 with only the numeric code in
 * arg1; no document is loaded from the cache.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DeleteUserAddressPresenter extends AbsPresenter {

    public DeleteUserAddressPresenter(Context context, Handler handler) {
        super(context, handler);
    }


    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.what = 50;
        handler.sendMessage(message);
    }


    @Override
    protected String getRequestName() {
        return "deleteUserAddress";
    }

}

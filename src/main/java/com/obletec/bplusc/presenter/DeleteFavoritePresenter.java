/*
 * Sends the delete-favorite request and posts the reply as message 83, with the numeric code in
 * arg1 and the cached reply document in obj.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DeleteFavoritePresenter extends AbsPresenter{

	public DeleteFavoritePresenter(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void onResponse(final String code, final Bundle params) {		
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 83;
        handler.sendMessage(message); 
	}

	@Override
	public String getRequestName() {
		return "deleteFavorite";
	}
    
}

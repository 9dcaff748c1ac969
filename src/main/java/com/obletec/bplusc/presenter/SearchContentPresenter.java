package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Searches the store (keyword, searchType): 1 by book name, 2 by author, any other by either.
 */
public class SearchContentPresenter extends AbsPresenter {

    public SearchContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Sends what=92 with the numeric code in arg1 and the cached searchContent document, or null
     * if it cannot be read.
     */
    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 92;
        handler.sendMessage(message);
    }

    @Override
    public String getRequestName() {
        return "searchContent";
    }
}

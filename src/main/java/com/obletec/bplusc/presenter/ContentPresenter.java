package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * A content's chapter or part, by its ids. Posts what=3 with the code in arg1 and the cached getContent reply,
 * or, for each page file of a comic chapter, its name under "filename" in the data.
 */
public class ContentPresenter extends AbsPresenter {

    public ContentPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        // A page file of a comic chapter comes with its name and no reply document.
        if (params != null && params.getString("filename") != null) {
            message.setData(params);
        } else {
            message.obj = loadDocument();
        }
        message.what = 3;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "getContent";
    }
}

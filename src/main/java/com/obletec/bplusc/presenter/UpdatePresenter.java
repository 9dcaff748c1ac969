package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.ErrorMessages;

/**
 * Asks whether a newer client is out. Posts what=44 with the code in arg1 and the cached reply,
 * read from Response.CheckUpdateRsp.ClientInfo.
 */
public class UpdatePresenter extends AbsPresenter {

    public UpdatePresenter(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * The client's version goes with the request, for the server to compare.
     */
    public void checkUpdate(Bundle params) {
        params = params == null ? new Bundle() : params;
        params.putString("version", ErrorMessages.getVersionName());
        sendRequest(params);
    }

    @Override
    public void onResponse(final String code, final Bundle params) {
        Message message = new Message();
        message.arg1 = Integer.parseInt(code);
        message.obj = loadDocument();
        message.what = 44;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    protected String getRequestName() {
        return "checkUpdate";
    }
}

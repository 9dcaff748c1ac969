package com.obletec.bplusc.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * Shows the message of a server result code.
 */
public class ErrorDialog {
    private final Context context;

    public ErrorDialog(Context context) {
        this.context = context;
    }

    /**
     * @param retry whether confirming sends the request again through callback
     */
    public void show(final boolean retry, String code, final LoginCallback callback) {
        new AlertDialog.Builder(context).setMessage(ErrorMessages.getMessage(code))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (retry && callback != null) {
                            callback.resendRequest(true);
                        }
                    }
                }).show();
    }
}

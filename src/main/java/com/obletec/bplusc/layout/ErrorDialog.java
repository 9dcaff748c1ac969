package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * The error dialog of a failed request: the result code's text, and either one OK button or
 * retry/cancel, which answer the callback with resendRequest(true/false). isShowing lets a screen
 * keep to one error dialog at a time.
 */
public class ErrorDialog {
    private static final ArrayList<Context> showing = new ArrayList<Context>();

    private final Context context;

    public ErrorDialog(Context context) {
        this.context = context;
    }

    public static boolean isShowing(Context context) {
        return showing.contains(context);
    }

    /**
     * Shows the network error text.
     */
    public void show(boolean retry) {
        show(retry, null, null);
    }

    /**
     * @param code a result code, or null for the network error text
     * @param callback told whether to resend; may be null
     */
    public void show(boolean retry, String code, final LoginCallback callback) {
        final DialogBuilder dialog = new DialogBuilder(context, 0, retry ? 2 : 1);
        dialog.setMessage(code == null ? context.getString(R.string.network_error_hint)
                : ErrorMessages.getMessage(code));
        if (retry) {
            dialog.setPositiveButton(R.string.error_dialog_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.resendRequest(true);
                    }
                }
            });
            dialog.setNegativeButton(R.string.button_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.resendRequest(false);
                    }
                }
            });
        } else {
            dialog.setPositiveButton(R.string.button_confirm, null);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing.remove(context);
            }
        });
        showing.add(context);
        dialog.show();
    }
}

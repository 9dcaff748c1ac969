package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;

import com.obletec.bplusc.app.LoadingDialog;

/**
 * The wait shown while the app is woken by an SMS: a loading dialog that back cancels, which
 * tells the callback.
 */
public class SMS_wakeup {
    static LoadingDialog dialog;

    public static void setCallback(Context context, DismissCallback callback) {
        dialog = new LoadingDialog(context, false);
        dialog.setCancelTask(new DialogCancelListener(callback));
        dialog.show();
    }

    public static boolean isWakingUp() {
        return dialog != null && dialog.isShowing();
    }
}

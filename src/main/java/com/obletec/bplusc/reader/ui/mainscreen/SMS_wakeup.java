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
        release();
        dialog = new LoadingDialog(context, false);
        dialog.setCancelTask(new DialogCancelListener(callback));
        dialog.show();
    }

    /** Dismisses the wait, if it shows, and lets go of it; its activity is going away. */
    public static void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static boolean isWakingUp() {
        return dialog != null && dialog.isShowing();
    }
}

/*
 * Login-gated step that starts a batch download on the product screen. With no network it toasts
 * an error, sets result 3 and closes the screen; otherwise it downloads, or asks the user to
 * reconnect.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.util.ErrorMessages;

class BatchDownloadTask extends LoginTask {
    final ChapterProductInfo activity;

    BatchDownloadTask(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        if (!NetStateManager.isNetWorkConnected()) {
            Toast.makeText(activity, ErrorMessages.getErrorMessage("-2"), Toast.LENGTH_SHORT).show();
            activity.setResult(3);
            activity.finish();
            return;
        }
        if (PhoneStateManager.isWifiOrMobileUsable()) {
            activity.requestBatchDownload();
        } else {
            // This tag matches the RequestRetryCallback branch that calls requestBatchDownload
            // again.
            activity.showDisconnectDialog("requestIsBatchFascicleDownload");
        }
    }
}

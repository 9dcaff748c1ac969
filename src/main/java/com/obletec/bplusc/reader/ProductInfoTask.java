/*
 * Login-gated step that fetches chapter product info for the product screen. No network means an
 * error toast, result code 3 and closing. Unusable Wi-Fi and mobile data shows the disconnect
 * dialog tagged for this request. Otherwise the info is requested directly.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

class ProductInfoTask extends LoginTask {
    final ChapterProductInfo activity;

    ProductInfoTask(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        Logger.info("ChapterProductInfo", "mTurnUserAgent");
        if (!NetStateManager.isNetWorkConnected()) {
            Toast.makeText(activity, ErrorMessages.getErrorMessage("-2"), Toast.LENGTH_SHORT).show();
            activity.setResult(3);
            activity.finish();
            return;
        }
        if (PhoneStateManager.isWifiOrMobileUsable()) {
            activity.requestChapterInfo();
        } else {
            activity.showDisconnectDialog("requestIsGetContentProductInfo");
        }
    }

    /**
     * Cancelling login ends the screen with result code 3, the same outcome as having no network.
     */
    @Override
    public void onCancel() {
        activity.setResult(3);
        activity.finish();
    }
}

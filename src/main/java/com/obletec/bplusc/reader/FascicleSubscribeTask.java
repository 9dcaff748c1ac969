/*
 * Login-gated step that starts a fascicle subscription from the product screen. Without network it
 * toasts an error, sets result 3 and closes. Without usable Wi-Fi or mobile data it shows the
 * disconnect dialog tagged for this request. Otherwise it sets result 2 with the prepared result
 * intent, fills the activity's request fields from productInfo and calls requestPaymentInfo.
 */
package com.obletec.bplusc.reader;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.ErrorMessages;

class FascicleSubscribeTask extends LoginTask {
    final ChapterProductInfo activity;

    FascicleSubscribeTask(ChapterProductInfo activity) {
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
            activity.setResult(2, activity.resultIntent);
            // Content type "4" also shows the shared download progress indicator before the
            // request goes out.
            if (activity.contentType.equalsIgnoreCase("4")) {
                DownloadContentController.getInstance(activity.context).showProgress();
            }
            // With login type 2 the shared session counter is pre-incremented, so 6 becomes 7.
            // That same value, with the decrypted phone, yields stoken alongside the IMSI digest.
            // Other login types send counter 0 with null simsi and stoken.
            if (LoginModel.getInstance().getLoginType() == 2) {
                activity.productId = activity.productInfo.getProductId();
                activity.fascicleId = activity.productInfo.getFascicleId();
                activity.resultCount = -1;
                activity.counter = ++PhoneStateManager.sessionCounter;
                activity.simsi = PhoneStateManager.getInstance(activity.context).getImsiDigest();
                activity.stoken = PhoneStateManager.getStoken(
                        PhoneStateManager.getInstance(activity.context).getDecryptedPhone(),
                        activity.counter);
            } else {
                activity.productId = activity.productInfo.getProductId();
                activity.fascicleId = activity.productInfo.getFascicleId();
                activity.resultCount = -1;
                activity.counter = 0;
                activity.simsi = null;
                activity.stoken = null;
            }
            activity.requestPaymentInfo();
            return;
        }
        activity.showDisconnectDialog("requestIsFromFascicleSubscribeContent");
    }
}

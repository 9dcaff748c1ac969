/*
 * Records the prepay type and the current chapter on the activity, then sends the prepay request
 * only when a connection is up and usable. Offline it shows the -2 error as a toast; with a
 * connection that is not usable it shows the disconnect dialog instead.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * Prepays the catalog from the chapter being read on (the offer's prepay type), signed as
 * RequestRetryCallback's prepay branch.
 */
class PrepayClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;

    PrepayClickListener(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set before any network check, so both the direct send and the disconnect dialog path
        // find these values on the activity.
        activity.promotionType = activity.productInfo.getPrepayType();
        activity.extraInfo = activity.chapterId;
        if (!NetStateManager.isNetWorkConnected()) {
            Toast.makeText(activity, ErrorMessages.getErrorMessage("-2"), Toast.LENGTH_SHORT).show();
        } else if (PhoneStateManager.isWifiOrMobileUsable()) {
            new RequestRetryCallback(activity, "requestIsFromPrepayCatalog").resendRequest(true);
        } else {
            activity.showDisconnectDialog("requestIsFromPrepayCatalog");
        }
    }
}

package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * Subscribes to the whole catalog, signed as RequestRetryCallback's common catalog branch.
 */
class CatalogClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;

    CatalogClickListener(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!NetStateManager.isNetWorkConnected()) {
            Toast.makeText(activity, ErrorMessages.getErrorMessage("-2"), Toast.LENGTH_SHORT).show();
        } else if (PhoneStateManager.isWifiOrMobileUsable()) {
            new RequestRetryCallback(activity, "requestIsFromCommonCatalog").resendRequest(true);
        } else {
            activity.showDisconnectDialog("requestIsFromCommonCatalog");
        }
    }
}

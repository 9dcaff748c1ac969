package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * Orders the whole product. Offline the screen closes with result 3; with no usable connection the
 * retry dialog repeats the order.
 */
class ProductClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;

    ProductClickListener(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!NetStateManager.isNetWorkConnected()) {
            Toast.makeText(activity, ErrorMessages.getErrorMessage("-2"), Toast.LENGTH_SHORT).show();
            activity.setResult(3);
            activity.finish();
        } else if (PhoneStateManager.isWifiOrMobileUsable()) {
            activity.purchase();
        } else {
            activity.showDisconnectDialog("requestIsFromProduct");
        }
    }
}

/*
 * Click handler that restarts payment binding on the product screen. With no network it instead
 * toasts an error, sets result code 3 and closes the screen. Unlike the login-gated tasks, it does
 * not check whether Wi-Fi or mobile data is usable.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.util.ErrorMessages;

class ProductInfoRefreshClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;

    ProductInfoRefreshClickListener(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!NetStateManager.isNetWorkConnected()) {
            Toast.makeText(activity, ErrorMessages.getErrorMessage("-2"), Toast.LENGTH_SHORT).show();
            activity.setResult(3);
            activity.finish();
            return;
        }
        activity.startBindPayment();
    }
}

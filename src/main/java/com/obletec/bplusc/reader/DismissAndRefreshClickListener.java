/*
 * Dialog button handler that dismisses the dialog first and then opens the payment web page from
 * the product screen.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

class DismissAndRefreshClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;
    final DialogBuilder dialog;

    DismissAndRefreshClickListener(ChapterProductInfo activity, DialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.openPaymentWeb();
    }
}

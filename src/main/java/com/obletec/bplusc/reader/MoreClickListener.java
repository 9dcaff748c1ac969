package com.obletec.bplusc.reader;

import android.view.View;

/**
 * More issues are chosen on the payment page.
 */
class MoreClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;

    MoreClickListener(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPaymentWeb();
    }
}

/*
 * Dismisses the dialog it was built with when its button is clicked; the activity passed in is
 * stored next to it.
 */
package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

class CouponNegativeListener implements View.OnClickListener {
    final BuyMonthticket activity;
    final DialogBuilder dialog;

    CouponNegativeListener(BuyMonthticket activity, DialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

/*
 * Handles a dialog's positive button on BuyMonthticket. It closes the dialog and sends the user to
 * the BSView payment screen with a payment link type.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.web.BSView;

/**
 * Not enough book tokens: the payment page opens to top them up (request 0).
 */
class CouponPositiveListener implements View.OnClickListener {
    final BuyMonthticket activity;
    final DialogBuilder dialog;

    CouponPositiveListener(BuyMonthticket activity, DialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, BSView.class);
        intent.putExtra("PAYMENT_LINK_TYPE", 4);
        // Started for a result, so BuyMonthticket's onActivityResult gets the payment screen's
        // outcome when that screen closes.
        activity.startActivityForResult(intent, 0);
    }
}

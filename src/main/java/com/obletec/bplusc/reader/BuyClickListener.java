package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * Buys the ticket once the user is signed in.
 */
class BuyClickListener implements View.OnClickListener {
    final BuyMonthticket activity;

    BuyClickListener(BuyMonthticket activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginHelper.login(activity, activity.loginCallback);
    }
}

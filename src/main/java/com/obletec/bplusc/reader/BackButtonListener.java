package com.obletec.bplusc.reader;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final BuyMonthticket activity;

    BackButtonListener(BuyMonthticket activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

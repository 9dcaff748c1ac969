package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback;

/**
 * The network failed while buying: retrying buys again, declining leaves the screen.
 */
class RechargeResultCallback implements LoginCallback {
    final BuyMonthticket activity;

    RechargeResultCallback(BuyMonthticket activity) {
        this.activity = activity;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            activity.showProgress();
            activity.requestTicket(activity.ticketType, activity.ticketCode);
        } else {
            activity.finish();
        }
    }
}

package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Signed in: the ticket is bought.
 */
class MonthlyLoginCallback extends LoginCallback2 {
    final BuyMonthticket activity;

    MonthlyLoginCallback(BuyMonthticket activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.showProgress();
        activity.requestTicket(activity.ticketType, activity.ticketCode);
    }
}

/*
 * Runs once LoginHelper has the user signed in. It shows the progress indicator and sends the
 * ticket request with the activity's current ticket type and code.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.login.LoginTask;

/**
 * Signed in: the ticket is bought.
 */
class MonthlyLoginCallback extends LoginTask {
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

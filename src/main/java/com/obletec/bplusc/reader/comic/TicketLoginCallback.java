/*
 * LoginCallback that, once sign-in reports resend as true, opens the monthly ticket purchase with
 * request code 527; resend false does nothing.
 */
package com.obletec.bplusc.reader.comic;

import com.obletec.bplusc.login.LoginCallback;

/**
 * After a sign-in, opens the monthly ticket purchase.
 */
class TicketLoginCallback implements LoginCallback {
    final ComicReader reader;

    TicketLoginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            // It shares buyTicket with the ticket dialog, so both paths send the same extras.
            MonthTicketConfirmListener.buyTicket(reader);
        }
    }
}

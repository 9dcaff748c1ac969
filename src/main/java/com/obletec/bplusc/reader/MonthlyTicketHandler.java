/*
 * Forwards each message to BuyMonthticket.handleResult2 on the handler's thread: arg1 becomes the
 * result code as a string, what the request type and obj the ResponseData reply.
 */
package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

class MonthlyTicketHandler extends Handler {
    final BuyMonthticket activity;

    MonthlyTicketHandler(BuyMonthticket activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleResult2(String.valueOf(msg.arg1), msg.what, (ResponseData) msg.obj);
    }
}

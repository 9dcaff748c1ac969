/*
 * Handler that forwards any message from PullRefreshHeaderView to the header listener's
 * pullRefreshStart, ignoring the message contents and doing nothing when no listener is set.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.os.Handler;
import android.os.Message;

class RefreshMessageHandler extends Handler {
    final PullRefreshHeaderView header;

    RefreshMessageHandler(PullRefreshHeaderView header) {
        this.header = header;
    }

    @Override
    public void handleMessage(Message msg) {
        if (header.listener != null) {
            header.listener.pullRefreshStart();
        }
    }
}

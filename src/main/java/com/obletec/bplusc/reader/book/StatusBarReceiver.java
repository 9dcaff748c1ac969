/*
 * Calls update on the reader status bar for every broadcast it receives, whatever the intent's
 * action or extras.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播后刷新状态栏
 * 
 */
class StatusBarReceiver extends BroadcastReceiver {
    final ReaderStatusBar bar;

    StatusBarReceiver(ReaderStatusBar bar) {
        this.bar = bar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        bar.update();
    }
}

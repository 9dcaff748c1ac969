/*
 * Converts battery broadcasts into a percentage for the page's status bar.
 */
package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Shows the battery's charge in the page's status bar.
 */
class BatteryReceiver extends BroadcastReceiver {
    final ContentDisplayView view;

    BatteryReceiver(ContentDisplayView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scale must be positive to divide; for example, level 45 of scale 50 gives 90. Nothing
        // happens before the status bar exists.
        if (view.statusBar != null && scale > 0) {
            view.statusBar.setBatteryLevel(level * 100 / scale);
        }
    }
}

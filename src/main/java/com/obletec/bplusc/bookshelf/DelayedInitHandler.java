/*
 * Finishes setting up the main activity when its message is handled. It attaches the drawer as the
 * content view, marks the activity active and starts the Wi-Fi connection manager. It then shows
 * the notice dialog, refreshes the shortcut, records the status-bar height and recycles the
 * background.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.ophone.reader.wifi.connecter.WifiConnectionManager;

/**
 * 设置主界面内容并完成初始化
 */
class DelayedInitHandler extends Handler {
    final LocalMainActivity activity;

    DelayedInitHandler(LocalMainActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.setContentView(activity.drawer);
        // With active set to true, later calls to PageInitializer.initPage skip their setup.
        activity.active = true;
        WifiConnectionManager.initialize(activity.appContext.getApplicationContext(), null);
        activity.showNoticeDialog();
        activity.refreshShortcut();
        activity.recordStatusBarHeight();
        activity.recycleBackground();
    }
}

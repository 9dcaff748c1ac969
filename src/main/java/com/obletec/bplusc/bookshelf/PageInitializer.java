package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.httpservice.download.FileUtils;

/**
 * 页面初始化
 */
public class PageInitializer {

    final LocalMainActivity activity;

    public PageInitializer(LocalMainActivity a) {
        activity = a;
    }

    public void initPage() {
        // Runs only while active is false; DelayedInitHandler sets it to true, so later calls do
        // nothing.
        if (!activity.active) {
            activity.initSmsAndReceivers();
            activity.scheduleDelayedInit();
            activity.sendFinishListeningBroadcast();
            LocalMainActivity.copyJsAssets(activity.appContext,
                    "file:///android_asset/js/jquery-1.8.2.min.js", "/data/data/com.norsavio.client/jquery/");
            FileUtils.init();
        }
    }
}

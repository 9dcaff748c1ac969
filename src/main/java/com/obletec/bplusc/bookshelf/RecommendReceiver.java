/*
 * Receives the store's recommendations as a broadcast and hands them to the banner view it was
 * built with.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * The store's recommendations arrived: the banner shows the first.
 */
class RecommendReceiver extends BroadcastReceiver {
    final RecommendAdvertiseView view;

    RecommendReceiver(RecommendAdvertiseView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data is stored on the view before showRecommend runs, so that call shows what just
        // arrived.
        view.presenter = (ResponseData) intent.getSerializableExtra("recommend");
        view.showRecommend();
    }
}

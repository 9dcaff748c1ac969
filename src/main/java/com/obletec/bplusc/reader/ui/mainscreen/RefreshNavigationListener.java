/*
 * Channel listener that ignores the tag and redraws MainScreen's navigation bars by passing the
 * map from getNavigationViews unchanged to updateNavigationViews.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

import java.util.HashMap;

class RefreshNavigationListener implements ChannelListener {
    final MainScreen mainScreen;

    RefreshNavigationListener(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    @Override
    public void navigate(String channelTag) {
        // 刷新顶部栏和底部栏
        HashMap<String, View> abviews = mainScreen.getNavigationViews();
        mainScreen.updateNavigationViews(abviews);
    }
}

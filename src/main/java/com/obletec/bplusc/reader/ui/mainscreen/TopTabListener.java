/*
 * Handles a top-tab selection within the channel currently selected in MainScreen's channel bar.
 * It records the tab in channelTabState, sets the sub-tab bar, chooses the top navigation view by
 * channel and tab, and passes the map to updateNavigationViews.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

import java.util.HashMap;

class TopTabListener implements ChannelListener {
    final MainScreen mainScreen;

    TopTabListener(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    @Override
    public void navigate(String topTabTag) {
        HashMap<String, View> abviews = mainScreen.getNavigationViews();
        
        // The channel comes from the bar, not from the argument, which is a top-tab tag.
        String channelTag = mainScreen.channelBar.getSelectedTag();

        if("47".equals(channelTag))
        {
            mainScreen.channelTabState.setCurrentTab(channelTag, topTabTag);
            // In channel "47" these two tabs show the sub-tab bar itself as the top view; other
            // tabs clear it and use the navigation bar's tab content view, which channel "6"
            // always uses.
            if("TAB_TAG_RECOMMEND".equals(topTabTag) || "TAB_TAG_SHOPPINGCART".equals(topTabTag)) {
                mainScreen.subTabBar.setTab(channelTag, topTabTag);
                abviews.put("TOP_NAVIGATION_VIEW", mainScreen.subTabBar.getView());
            } else {
                mainScreen.subTabBar.setTab(channelTag, null);
                abviews.put("TOP_NAVIGATION_VIEW", mainScreen.navigationBar.getTabContentView(topTabTag));
            }
        } else if("6".equals(channelTag)){
            mainScreen.channelTabState.setCurrentTab(channelTag, topTabTag);
            mainScreen.subTabBar.setTab(channelTag, null);
            abviews.put("TOP_NAVIGATION_VIEW", mainScreen.navigationBar.getTabContentView(topTabTag));
        } else {
            mainScreen.channelTabState.setCurrentTab(channelTag, topTabTag);
            mainScreen.subTabBar.setTab(channelTag, null);
            abviews.put("TOP_NAVIGATION_VIEW", mainScreen.navigationBar.getTopView(topTabTag));
        }
        mainScreen.updateNavigationViews(abviews);
    }
}

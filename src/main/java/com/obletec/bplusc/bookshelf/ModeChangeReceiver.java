/*
 * Broadcast receiver that keeps the activity in step with main-screen events. Two actions set
 * viewMode, one switches the drawer to content display, and one copies a channel tag onto the
 * navigation. A fifth action stops the bookshelf refresher.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * mode切换监听器
 */
class ModeChangeReceiver extends BroadcastReceiver {
    final LocalMainActivity activity;

    ModeChangeReceiver(LocalMainActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Action names are compared ignoring case. The channel-switch action stores 1 in viewMode
        // and the content-display action stores 2.
        if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCH_listenlistencpxy")) {
            activity.viewMode = 1;
        } else if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAY_listenlistencpxy")) {
            activity.viewMode = 2;
        } else if (action.equalsIgnoreCase("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTION_listenlistencpxy")) {
            activity.drawer.showContentDisplay();
        } else if (action.equalsIgnoreCase("CHANNEL_NAVIGATION_SYNCHRONOUS_UPDATE_listenlistencpxy")) {
            // If the intent has no CHANNEL_TAG_KEY extra, the tag is null and is stored as-is.
            String channelTag = intent.getStringExtra("CHANNEL_TAG_KEY");
            activity.channelNavigation.setTag(channelTag);
        } else if (action.equalsIgnoreCase("LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTION_listenlistencpxy")) {
            //消除右上角的popupwindow
            if(activity.isBookShelfShown()){
                // The refresher is stopped only while the bookshelf is the page being shown.
                activity.getBookShelf().stopRefresher();
            }
        }
    }
}

/*
 * Click handler that marks the activity's channel navigation with tag "5" and asks the bookshelf
 * manager to open the main screen on that same channel.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;

/**
 * 打开频道事件
 */
class ChannelClickListener implements View.OnClickListener {
    final LocalMainActivity activity;

    ChannelClickListener(LocalMainActivity acti) {
        activity = acti;
    }

    @Override
    public void onClick(View v) {
        activity.channelNavigation.setTag("5");
        Intent intent = new Intent(activity.appContext, MainScreen.class);
        // REORDER_TO_FRONT brings an existing MainScreen forward instead of stacking a new one;
        // the extra carries the same tag that was just set on the navigation.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("CHANNEL_TAG_KEY", "5");
        activity.getBookshelfManager().openIntent(intent);
    }
}

/*
 * Login task for the recent-reading channel. Through the handler that created it, execute marks
 * the activity's channel navigation with the recent-read tag and starts the recently-read list
 * activity.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadMoreActivity;

class RecentReadLoginTask extends LoginTask {
    final ChannelTagHandler handler;

    RecentReadLoginTask(ChannelTagHandler a) {
        handler = a;
    }
    
    @Override
    public void execute() {
        handler.activity.channelNavigation.setTag("CHANNEL_TAG_RECENTREAD");
        Intent recentIntent = new Intent(handler.activity.appContext, RecentlyReadMoreActivity.class);
        handler.activity.startActivity(recentIntent);
    }
}

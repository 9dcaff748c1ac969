/*
 * Adapts the main screen's channel listener to this activity: each navigate call passes its
 * channel string unchanged to showChannel.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.ChannelListener;

class ChannelSelectListener implements ChannelListener {
    final LocalMainActivity activity;

    ChannelSelectListener(LocalMainActivity a) {
        activity = a;
    }

    @Override
    public void navigate(String channel) {
        activity.showChannel(channel);
    }
}

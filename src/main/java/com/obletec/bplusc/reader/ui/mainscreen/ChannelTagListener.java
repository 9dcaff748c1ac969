/*
 * Handles a channel selection. The my-space and recently-read tags first go through
 * LoginHelper.login with a LoginRequiredAction that shows the channel later; every other tag is
 * shown at once.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

class ChannelTagListener implements ChannelListener {
    final MainScreen mainScreen;

    ChannelTagListener(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    @Override
    public void navigate(String channelTag) {
        if ("CHANNEL_TAG_MYSPACE".equals(channelTag)
                || "CHANNEL_TAG_RECENTREAD".equals(channelTag))
        { // 这些频道需要先通过登录检查
            com.obletec.bplusc.login.LoginHelper.login(MainScreen.context,
                    new LoginRequiredAction(this, channelTag));
        } else {
            mainScreen.showChannel(channelTag, null, null);
        }
    }
}

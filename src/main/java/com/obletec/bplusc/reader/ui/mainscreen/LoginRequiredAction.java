/*
 * Login task that ChannelTagListener creates for channels needing login; when executed, it shows
 * the stored channel on the listener's MainScreen with both extra arguments null.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import com.obletec.bplusc.login.LoginTask;

class LoginRequiredAction extends LoginTask {
    final ChannelTagListener channelTagListener;
    final String channelTag;

    LoginRequiredAction(ChannelTagListener channelTagListener,
            String channelTag) {
        this.channelTagListener = channelTagListener;
        this.channelTag = channelTag;
    }

    @Override
    public void execute() {
        channelTagListener.mainScreen.showChannel(channelTag, null, null);
    }
}

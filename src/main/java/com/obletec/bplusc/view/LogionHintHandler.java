/*
 * Bound to the creating thread's looper; on what 0 it starts the owner's icon animation, and
 * ignores every other message.
 */
package com.obletec.bplusc.view;

import android.os.Handler;
import android.os.Message;

/**
 * Message 0 starts the icon animation of a LogionLoadingHintView.
 */
class LogionHintHandler extends Handler
{
    final LogionLoadingHintView owner;

    LogionHintHandler(LogionLoadingHintView owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            owner.animation.start();
        }
    }
}

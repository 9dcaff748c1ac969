package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginCallback2;

/**
 * Once the user is known, the player may save its position for them.
 */
class ReaderInitCallback extends LoginCallback2 {
    final ListeningBookActivity activity;

    ReaderInitCallback(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.setAutoMarkEnabled(true);
    }
}

package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginTask;

/**
 * Once the user is known, the player may save its position for them.
 */
class ReaderInitCallback extends LoginTask {
    final ListeningBookActivity activity;

    ReaderInitCallback(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.setAutoMarkEnabled(true);
    }
}

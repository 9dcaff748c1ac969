package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the shelf in batch mode and recounts its selection.
 */
class RefreshHandler extends Handler {
    final BatchSelectionController controller;

    RefreshHandler(BatchSelectionController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        controller.shelf.updateAdapter();
        controller.refreshSelectionState();
    }
}

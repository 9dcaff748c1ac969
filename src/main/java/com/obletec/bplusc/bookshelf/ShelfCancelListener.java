/*
 * Progress-dialog cancel hook that stops and drops the shelf's sync task when one exists, and
 * always clears the shelf's progress dialog reference.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.view.Cancelable;

/**
 * handles progress dialog cancellation.
 */
class ShelfCancelListener implements Cancelable {
    final LocalBookShelf shelf;

    ShelfCancelListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void cancel() {
        if (shelf.syncTask != null) {
            shelf.syncTask.stop();
            shelf.syncTask = null;
        }
        shelf.progressDialog = null;
    }
}

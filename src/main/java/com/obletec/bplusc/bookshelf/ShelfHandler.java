/*
 * Handler on the shelf that redraws through updateAdapter when it receives message code 20; all
 * other messages are ignored.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

class ShelfHandler extends Handler {
    final LocalBookShelf shelf;

    ShelfHandler(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 20) {
            shelf.updateAdapter();
        }
    }
}

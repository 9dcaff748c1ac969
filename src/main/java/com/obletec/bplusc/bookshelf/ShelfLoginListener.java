package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.login.LoginTask;

/**
 * Once signed in, syncs the shelf with the bookmarks on the server.
 */
class ShelfLoginListener extends LoginTask {
    final LocalBookShelf shelf;

    ShelfLoginListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void execute() {
        shelf.onSyncClick();
    }
}

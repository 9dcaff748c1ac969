/*
 * Completion callback that ends the shelf's pull-to-refresh by calling finishRefresh on its
 * refresher.
 */
package com.obletec.bplusc.bookshelf;

class ShelfRefreshListener implements CompletionCallback {
    final LocalBookShelf shelf;

    ShelfRefreshListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onComplete() {
        shelf.refresher.finishRefresh();
    }

}

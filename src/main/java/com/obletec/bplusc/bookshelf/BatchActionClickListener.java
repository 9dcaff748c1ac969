package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * click event handler: "batch" button.
 */
class BatchActionClickListener implements View.OnClickListener {
    final LocalBookShelf shelf;

    BatchActionClickListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onClick(View v) {
        // start editing only when the shelf has books
        if (shelf.totalCount > 0) {
            // dispatchAction runs before startEditing, with the same view id.
            LocalBookShelf.dispatchAction(shelf, v.getId());
            shelf.startEditing();
        }
    }

}

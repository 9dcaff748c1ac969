/*
 * Local-file button listener that leaves edit mode, reports the button id, opens
 * LocalFileActivity, then clears the shelf's edit-mode flag.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

/**
 * click event handler: local file button.
 */
class OpenLocalFileClickListener implements View.OnClickListener {
    final LocalBookShelf shelf;

    OpenLocalFileClickListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onClick(View v) {
        shelf.stopEditing();
        LocalBookShelf.dispatchAction(shelf, v.getId());
        Intent intent = new Intent(shelf.context, LocalFileActivity.class);
        shelf.context.startActivity(intent);
        shelf.isInEditMode = false;
    }

}

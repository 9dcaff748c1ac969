/*
 * Book-detail callback that closes and clears the shelf's detail dialog before opening the
 * single-item delete dialog for its item; detailDialog must still be set when onDeleteRequested
 * runs.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * delete confirmation listener.
 */
class DeleteConfirmListener implements BookDetailCallback {
    final LocalBookShelf shelf;
    final DownloadData item;

    DeleteConfirmListener(LocalBookShelf shelf, DownloadData item) {
        this.shelf = shelf;
        this.item = item;
    }

    @Override
    public void onDeleteRequested() {
        shelf.detailDialog.dismiss();
        shelf.detailDialog = null;
        shelf.editHelper.showDeleteItemDialog(item);
    }

}

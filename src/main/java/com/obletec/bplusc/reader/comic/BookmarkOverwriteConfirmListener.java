/*
 * Closes the confirm dialog, then calls the reader's restorePosition.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Confirms replacing the chapter's bookmark: the bookmark is added again.
 */
class BookmarkOverwriteConfirmListener implements View.OnClickListener {
    final ComicReader reader;
    final DialogBuilder dialog;

    BookmarkOverwriteConfirmListener(ComicReader reader, DialogBuilder dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it is already closed when restorePosition runs.
        dialog.dismiss();
        reader.restorePosition();
    }
}

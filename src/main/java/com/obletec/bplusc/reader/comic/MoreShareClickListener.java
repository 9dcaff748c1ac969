/*
 * Click handler on the more panel that closes the panel and opens a new share dialog built from
 * the reader's content and chapter ids and the book name.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.reader.book.ShareDialog;

/**
 * Opens the share dialog for the comic.
 */
class MoreShareClickListener implements View.OnClickListener {
    final ComicReader reader;

    MoreShareClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.toolsBar.dismissMenu();
        // A fresh dialog is built on each click and stored on the reader; bookName fills two of
        // the constructor's parameters.
        reader.shareDialog = new ShareDialog(reader, false, reader.contentId, reader.bookName,
                reader.bookName, reader.chapterId);
        reader.shareDialog.show();
    }
}

/*
 * Click handler on the end-of-chapter dialog that dismisses the dialog and asks the reader to open
 * the previous chapter.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * The end-of-chapter dialog's previous chapter link.
 */
class PrevChapterTextClickListener implements View.OnClickListener {
    final ComicReader reader;

    PrevChapterTextClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed first, so it is not left over the new chapter.
        reader.readAgainDialog.dismiss();
        reader.gotoPrevChapter();
    }
}

/*
 * Click handler on the end-of-chapter dialog that dismisses the dialog and asks the reader to open
 * the next chapter.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * The end-of-chapter dialog's next chapter link.
 */
class NextChapterTextClickListener implements View.OnClickListener {
    final ComicReader reader;

    NextChapterTextClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the chapter changes.
        reader.readAgainDialog.dismiss();
        reader.gotoNextChapter();
    }
}

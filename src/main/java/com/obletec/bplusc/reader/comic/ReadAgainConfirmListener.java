package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Closes the end-of-chapter dialog and goes back to the chapter's first page.
 */
class ReadAgainConfirmListener implements View.OnClickListener {
    final ComicReader reader;

    ReadAgainConfirmListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.readAgainDialog.dismiss();
        reader.moveToPage(1);
    }
}

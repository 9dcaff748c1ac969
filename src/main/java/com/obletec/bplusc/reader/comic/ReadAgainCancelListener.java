/*
 * Click handler on the end-of-chapter dialog that dismisses the dialog and then leaves the reader
 * through exitReader.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Closes the end-of-chapter dialog and the reader.
 */
class ReadAgainCancelListener implements View.OnClickListener {
    final ComicReader reader;

    ReadAgainCancelListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.readAgainDialog.dismiss();
        reader.exitReader();
    }
}

/*
 * Click handler on the read-again question that dismisses that dialog and then leaves the reader
 * through exitReader.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Closes the read-again question and the reader.
 */
class ReadAgainQuestionCancelListener implements View.OnClickListener {
    final ComicReader reader;

    ReadAgainQuestionCancelListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.readAgainQuestionDialog.dismiss();
        reader.exitReader();
    }
}

package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Closes the read-again question and goes back to the chapter's first page.
 */
class ReadAgainQuestionConfirmListener implements View.OnClickListener {
    final ComicReader reader;

    ReadAgainQuestionConfirmListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.readAgainQuestionDialog.dismiss();
        reader.moveToPage(1);
    }
}

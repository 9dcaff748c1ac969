/*
 * Reads the dialog from the activity's readAgainDialog field at click time and closes it before
 * playPrevChapter runs, so that field must hold the shown dialog.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * The end-of-chapter dialog's previous chapter link.
 */
class PrevChapterClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    PrevChapterClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readAgainDialog.dismiss();
        activity.playPrevChapter();
    }
}

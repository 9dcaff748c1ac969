/*
 * Reads the dialog from the activity's readAgainDialog field at click time and closes it before
 * playNextChapter runs, so that field must hold the shown dialog.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * The end-of-chapter dialog's next chapter link.
 */
class NextChapterClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    NextChapterClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readAgainDialog.dismiss();
        activity.playNextChapter();
    }
}

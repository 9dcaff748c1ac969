package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * Closes the end-of-chapter dialog and plays the chapter again from its start: online the
 * chapter is asked for again, offline the finished player starts over.
 */
class FinishDialogYesListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    FinishDialogYesListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readAgainDialog.dismiss();
        activity.offset = 0;
        if (activity.isOnline) {
            activity.requestPageInfo();
        } else {
            activity.togglePlayback();
        }
    }
}

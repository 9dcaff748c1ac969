/*
 * Click handler that closes readAgainQuestionDialog, read from the activity at click time, and
 * then leaves the player.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class ReadAgainNoListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    ReadAgainNoListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readAgainQuestionDialog.dismiss();
        activity.exitToPreviousView();
    }
}

/*
 * Click handler that closes readAgainQuestionDialog and zeroes offset before playing again. Online
 * it asks for the chapter again; offline it toggles the local player.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class ReadAgainYesListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    ReadAgainYesListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readAgainQuestionDialog.dismiss();
        activity.offset = 0;
        if (activity.isOnline) {
            activity.requestPageInfo();
        } else {
            activity.togglePlayback();
        }
    }
}

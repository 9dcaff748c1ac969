/*
 * Click handler for the player's next-chapter button; it calls playNextChapter directly, with no
 * dialog to close first.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class NextButtonClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    NextButtonClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playNextChapter();
    }
}

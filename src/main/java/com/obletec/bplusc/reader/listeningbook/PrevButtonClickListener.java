/*
 * Click handler for the player's previous-chapter button; it calls playPrevChapter directly, with
 * no dialog to close first.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class PrevButtonClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    PrevButtonClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playPrevChapter();
    }
}

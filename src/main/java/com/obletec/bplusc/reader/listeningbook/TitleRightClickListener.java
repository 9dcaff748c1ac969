/*
 * A click shows the activity's progress dialog first and then calls requestAddFavorite, so the
 * dialog is already shown when the request is made.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * Adds the audio book to the user's favourites.
 */
class TitleRightClickListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    TitleRightClickListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showProgressDialog();
        activity.requestAddFavorite();
    }
}

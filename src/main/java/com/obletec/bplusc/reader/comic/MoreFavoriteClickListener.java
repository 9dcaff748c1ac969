/*
 * Click handler on the more panel that closes the panel, shows the reader's progress dialog and
 * sends the favourite request.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

/**
 * Adds the comic to the user's favourites.
 */
class MoreFavoriteClickListener implements View.OnClickListener {
    final ComicReader reader;

    MoreFavoriteClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.toolsBar.dismissMenu();
        // The progress dialog is shown before the request, so it covers the wait for the reply.
        reader.showProgressDialog();
        reader.requestFavorite();
    }
}

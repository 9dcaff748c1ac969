/*
 * Click handler for the note that the favourites list is full; a click only dismisses the
 * DialogBuilder it was built with.
 */
package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Closes the note that the favourites list is full.
 */
class FavoriteFullConfirmListener implements View.OnClickListener {
    final ComicReader reader;
    final DialogBuilder dialog;

    FavoriteFullConfirmListener(ComicReader reader, DialogBuilder dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Nothing on the reader changes, so the comic stays open as it was.
        dialog.dismiss();
    }
}

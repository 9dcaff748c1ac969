/*
 * Click handler that the activity gives to its bookmark-overwrite dialog's confirm button, holding
 * both so one click closes that dialog and then runs markUserBookmark.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Confirms replacing the chapter's bookmark: the bookmark is added again.
 */
class BookmarkOverwriteConfirmListener implements View.OnClickListener {
    final ListeningBookActivity activity;
    final DialogBuilder dialog;

    BookmarkOverwriteConfirmListener(ListeningBookActivity activity, DialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.markUserBookmark();
    }
}

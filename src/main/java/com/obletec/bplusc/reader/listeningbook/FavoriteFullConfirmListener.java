/*
 * Click handler that closes the DialogBuilder it was built with and takes no other action, so the
 * player screen stays as it was.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

class FavoriteFullConfirmListener implements View.OnClickListener {
    final ListeningBookActivity activity;
    final DialogBuilder dialog;

    FavoriteFullConfirmListener(ListeningBookActivity activity, DialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

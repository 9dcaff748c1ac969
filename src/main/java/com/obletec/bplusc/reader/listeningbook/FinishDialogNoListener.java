/*
 * Click handler for the end-of-chapter dialog's decline button. It reads the dialog from the
 * activity's readAgainDialog field at click time, so that field must hold the shown dialog.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * Closes the end-of-chapter dialog and leaves the player.
 */
class FinishDialogNoListener implements View.OnClickListener {
    final ListeningBookActivity activity;

    FinishDialogNoListener(ListeningBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readAgainDialog.dismiss();
        activity.exitToPreviousView();
    }
}

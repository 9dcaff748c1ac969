/*
 * A click listener for the cancel button of the reader options dialog, bound to that dialog and
 * the settings page when it is built.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Drops the reading options chosen in the reader options dialog (1).
 */
class ReserveCancelListener implements View.OnClickListener {
    final SettingCustomer settings;
    final DialogBuilder dialog;

    ReserveCancelListener(SettingCustomer settings, DialogBuilder dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The options view is reset before the dialog closes; ReserveConfirmListener reads night
        // mode from this same view.
        settings.readerMenuView.reset();
        dialog.dismiss();
    }
}

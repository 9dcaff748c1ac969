/*
 * Confirm-button handler for a dialog on the settings screen: it restores the default settings
 * first, then dismisses the dialog that owns the button.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

class ConfirmDialogListener implements View.OnClickListener {
    final SettingCustomer settings;

    final DialogBuilder dialog;

    ConfirmDialogListener(SettingCustomer settings, DialogBuilder dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        settings.restoreDefaults();
        dialog.dismiss();
    }
}

/*
 * A click listener bound to one dialog when it is built; a click closes only that dialog and
 * touches neither downloads nor the settings page.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Keeps the update going (dialog 6).
 */
class UpdateCancelListener implements View.OnClickListener {
    final SettingCustomer settings;
    final DialogBuilder dialog;

    UpdateCancelListener(SettingCustomer settings, DialogBuilder dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

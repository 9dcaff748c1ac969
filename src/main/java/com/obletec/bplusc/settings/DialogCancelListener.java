/*
 * A click listener bound to one settings dialog when it is built; a click only dismisses that
 * dialog and leaves the page and the saved configuration as they were.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Closes a settings dialog without changing anything.
 */
class DialogCancelListener implements View.OnClickListener {
    final SettingCustomer settings;
    final DialogBuilder dialog;

    DialogCancelListener(SettingCustomer settings, DialogBuilder dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}

/*
 * A click listener for the confirm button of the reader options dialog: it takes night mode from
 * the page's options view, stores it and closes the dialog.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.DialogBuilder;

/**
 * Keeps the reading options chosen in the reader options dialog (1).
 */
class ReserveConfirmListener implements View.OnClickListener {
    final SettingCustomer settings;
    final DialogBuilder dialog;

    ReserveConfirmListener(SettingCustomer settings, DialogBuilder dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The page's pending value is set first, so it matches what is saved next.
        settings.pendingNightMode = settings.readerMenuView.isNightMode();
        AppConfig.setNightMode(settings.pendingNightMode);
        // Saves at once, before the dismiss, as the page's on/off toggles also do.
        AppConfig.save();
        dialog.dismiss();
    }
}

/*
 * Click handler that tells the settings screen, through finishWithSave, to save its pending values
 * and close.
 */
package com.obletec.bplusc.settings;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final SettingCustomer settings;

    SettingsClickListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.finishWithSave();
    }
}

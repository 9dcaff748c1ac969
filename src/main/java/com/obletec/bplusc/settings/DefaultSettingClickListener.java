package com.obletec.bplusc.settings;

import android.view.View;

/**
 * Asks, with dialog 3, whether to restore the default settings.
 */
class DefaultSettingClickListener implements View.OnClickListener {
    final SettingCustomer settings;

    DefaultSettingClickListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.showDialog(3);
    }
}

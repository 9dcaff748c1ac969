package com.obletec.bplusc.settings;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the settings page's presenter replies (getUserSetting, what 45) and keeps a good one
 * as the signed-in user's settings.
 */
class SettingsHandler extends Handler {
    final SettingCustomer settings;

    SettingsHandler(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void handleMessage(Message msg) {
        SettingsManager.getInstance(settings).handleMessage(msg);
    }
}

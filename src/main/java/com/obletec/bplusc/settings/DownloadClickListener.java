package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;

/**
 * Toggles offline download, shows the choice on the on/off buttons and saves it at once.
 */
class DownloadClickListener implements View.OnClickListener {
    final SettingCustomer settings;

    DownloadClickListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.pendingOfflineDownloadOn = !settings.pendingOfflineDownloadOn;
        ContinuePlayClickListener.showChoice(settings, settings.pendingOfflineDownloadOn,
                settings.offlineDownloadOnButton, settings.offlineDownloadOffButton);
        AppConfig.setOfflineDownload(settings.pendingOfflineDownloadOn);
        AppConfig.save();
    }
}

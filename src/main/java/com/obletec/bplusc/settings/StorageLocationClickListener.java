/*
 * Switches where downloaded content is stored between the phone and the SD card on the settings
 * screen. Each click restyles the two mode buttons so the chosen one is plain and the other has
 * the white button background. It then updates the screen's pendingStorePath, shows a short toast
 * and writes the path to AppConfig at once, not when the screen is left. When no SD card is
 * mounted, the click forces the phone choice instead of switching.
 */
package com.obletec.bplusc.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.norsavio.client.R;

class StorageLocationClickListener implements View.OnClickListener {
    final SettingCustomer settings;

    StorageLocationClickListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Built before the branch but only used when a card is mounted, where it sends a
        // DOWNLOAD_ALL_PAUSE request with a null bundle.
        final DownloadContentPresenter presenter = new DownloadContentPresenter(
                settings, null, DownloadType.DOWNLOAD_ALL_PAUSE);
        if (settings.isSdCardMounted()) {
            // pendingStorePath must be non-null because equals is called on it, and any value
            // other than "phone" is treated as the SD card and switches back to phone.
            if (settings.pendingStorePath.equals("phone")) {
                settings.sdModeButton.setBackgroundDrawable(null);
                settings.sdModeButton.setTextColor(settings.getResources()
                        .getColor(R.color.setting_custom_bplusc_textview_textcolor));
                settings.phoneModeButton
                        .setBackgroundResource(R.drawable.setting_white_button_bg);
                settings.phoneModeButton.setTextColor(settings.getResources()
                        .getColor(R.color.setting_custom_bplusc_button_textcolor));

                settings.pendingStorePath = "sdcard";
                Toast.makeText(
                        settings,
                        settings.getString(R.string.settings_store_position_sdcard),
                        Toast.LENGTH_SHORT).show();
            } else {
                settings.sdModeButton
                        .setBackgroundResource(R.drawable.setting_white_button_bg);
                settings.sdModeButton.setTextColor(settings.getResources()
                        .getColor(R.color.setting_custom_bplusc_button_textcolor));
                settings.phoneModeButton.setBackgroundDrawable(null);
                settings.phoneModeButton.setTextColor(settings.getResources()
                        .getColor(R.color.setting_custom_bplusc_textview_textcolor));

                settings.pendingStorePath = "phone";
                Toast.makeText(
                        settings,
                        settings.getString(R.string.settings_store_position_phone),
                        Toast.LENGTH_SHORT).show();
            }

            // The pause request goes out on every mounted click, in either direction, and only
            // then is the new path persisted.
            presenter.sendRequest((Bundle) null);
            AppConfig.setStorePath(settings.pendingStorePath);
            AppConfig.save();
        } else {
            // Without a mounted card the buttons are always styled for phone and the discard toast
            // is shown, whatever the pending value was.
            settings.sdModeButton
                    .setBackgroundResource(R.drawable.setting_white_button_bg);
            settings.sdModeButton.setTextColor(settings.getResources().getColor(
                    R.color.setting_custom_bplusc_button_textcolor));
            settings.phoneModeButton.setBackgroundDrawable(null);
            settings.phoneModeButton.setTextColor(settings.getResources()
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            // storeChangedToPhone is raised only when the pending choice had been the SD card, and
            // it is never cleared here.
            if ("sdcard".equals(settings.pendingStorePath)) {
                settings.storeChangedToPhone = true;
            }
            Toast.makeText(settings,
                    settings.getString(R.string.settings_store_discard),
                    Toast.LENGTH_SHORT).show();
            // Assigned after the flag check because that check needs the old value.
            settings.pendingStorePath = "phone";

            AppConfig.setStorePath(settings.pendingStorePath);
            AppConfig.save();
        }
    }
}

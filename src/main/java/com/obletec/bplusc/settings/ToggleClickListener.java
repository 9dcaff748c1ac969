/*
 * Flips the settings screen's pendingWlanFirstOn flag on each click, restyles the on and off
 * buttons to match, and saves the new value to AppConfig at once.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.norsavio.client.R;

class ToggleClickListener implements View.OnClickListener {
    final SettingCustomer settings;

    ToggleClickListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Turning the flag off gives the on button the white background and button text color and
        // makes the off button plain. Turning it on does the reverse, so the button for the
        // current state is always the plain one.
        if (settings.pendingWlanFirstOn) {
            settings.pendingWlanFirstOn = false;
            settings.wlanFirstOnButton
                    .setBackgroundResource(R.drawable.setting_white_button_bg);
            settings.wlanFirstOnButton.setTextColor(settings.getResources()
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
            settings.wlanFirstOffButton.setBackgroundDrawable(null);
            settings.wlanFirstOffButton.setTextColor(settings.getResources()
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
        } else {
            settings.pendingWlanFirstOn = true;
            settings.wlanFirstOnButton.setBackgroundDrawable(null);
            settings.wlanFirstOnButton.setTextColor(settings.getResources()
                    .getColor(R.color.setting_custom_bplusc_textview_textcolor));
            settings.wlanFirstOffButton
                    .setBackgroundResource(R.drawable.setting_white_button_bg);
            settings.wlanFirstOffButton.setTextColor(settings.getResources()
                    .getColor(R.color.setting_custom_bplusc_button_textcolor));
        }
        // Written after both branches so the stored value always matches the flag just set.
        AppConfig.setWlanFirstOn(settings.pendingWlanFirstOn);
        AppConfig.save();
    }
}

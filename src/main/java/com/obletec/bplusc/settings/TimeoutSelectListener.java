/*
 * Turns the item picked in the screen-off timeout spinner into milliseconds, stores it as the
 * settings screen's pending value, saves it to AppConfig and applies it right away through
 * SettingsHelper.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.AdapterView;

import com.obletec.bplusc.config.AppConfig;

class TimeoutSelectListener implements AdapterView.OnItemSelectedListener {
    final SettingCustomer settings;

    TimeoutSelectListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position,
            long id) {
        // The position maps to milliseconds: position 3 gives 60 * 1000 = 60000 and position 5
        // gives 600000, while position 0 uses Integer.MAX_VALUE, the largest int.
        switch (position) {
        case 0:
            settings.pendingScreenOffTimeout = Integer.MAX_VALUE;
            break;
        case 1:
            settings.pendingScreenOffTimeout = 15 * 1000;
            break;
        case 2:
            settings.pendingScreenOffTimeout = 30 * 1000;
            break;
        case 3:
            settings.pendingScreenOffTimeout = 60 * 1000;
            break;
        case 4:
            settings.pendingScreenOffTimeout = 2 * 60 * 1000;
            break;
        case 5:
            settings.pendingScreenOffTimeout = 10 * 60 * 1000;
            break;
        // Any other position keeps the previous pending value, which is still saved and applied
        // below.
        default:
            break;
        }

        // 将自定义值保存到AppConfig中
        AppConfig.setScreenOffTimeout(settings.pendingScreenOffTimeout);
        AppConfig.save();
        SettingsHelper.applyScreenOffTimeout(settings, settings.pendingScreenOffTimeout);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}

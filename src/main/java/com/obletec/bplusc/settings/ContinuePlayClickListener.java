package com.obletec.bplusc.settings;

import android.widget.Button;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.norsavio.client.R;

/**
 * Toggles continued playing of audio books, shows the choice on the on/off buttons and saves it at
 * once.
 */
class ContinuePlayClickListener implements View.OnClickListener {
    final SettingCustomer settings;

    ContinuePlayClickListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.pendingContinuePlayOn = !settings.pendingContinuePlayOn;
        showChoice(settings, settings.pendingContinuePlayOn, settings.continuePlayOnButton,
                settings.continuePlayOffButton);
        AppConfig.setContinuePlay(settings.pendingContinuePlayOn);
        AppConfig.save();
    }

    /**
     * The chosen button shows plain text; the other one keeps the button look.
     */
    static void showChoice(SettingCustomer settings, boolean on, Button onButton, Button offButton) {
        Button chosen = on ? onButton : offButton;
        Button other = on ? offButton : onButton;
        chosen.setBackgroundDrawable(null);
        chosen.setTextColor(settings.getResources().getColor(R.color.setting_custom_bplusc_textview_textcolor));
        other.setBackgroundResource(R.drawable.setting_white_button_bg);
        other.setTextColor(settings.getResources().getColor(R.color.setting_custom_bplusc_button_textcolor));
    }
}

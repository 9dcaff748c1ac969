/*
 * Forwards a click on a button to the settings screen's timeout spinner, so tapping the button
 * opens the spinner's list of choices.
 */
package com.obletec.bplusc.settings;

import android.view.View;

class ButtonForwardListener implements View.OnClickListener {
    final SettingCustomer settings;

    ButtonForwardListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.timeoutSpinner.performClick();
    }
}

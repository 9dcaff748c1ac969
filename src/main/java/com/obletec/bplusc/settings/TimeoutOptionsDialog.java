package com.obletec.bplusc.settings;

import android.widget.TextView;

import com.norsavio.client.R;

/**
 * The body of dialog 3, whose confirm button restores the default settings.
 */
class TimeoutOptionsDialog extends TextView {

    TimeoutOptionsDialog(SettingCustomer settings) {
        super(settings);
        setText(R.string.settings_restore_defaults_question);
        setTextSize(16);
    }
}

package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.settings.SettingCustomer;
import com.norsavio.client.R;

/**
 * The reading options the settings page offers in its reader dialog: night mode, which the
 * dialog's confirm button keeps.
 */
public class ReaderToolbarView extends LinearLayout {
    private final CheckBox nightMode;

    public ReaderToolbarView(Context context, SettingCustomer settings) {
        super(context);
        nightMode = new CheckBox(context);
        nightMode.setText(R.string.reader_toolbar_night_mode);
        reset();
        addView(nightMode);
    }

    public boolean isNightMode() {
        return nightMode.isChecked();
    }

    /**
     * Shows the saved choice again.
     */
    public void reset() {
        nightMode.setChecked(AppConfig.isNightMode());
    }
}

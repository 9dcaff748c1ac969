/*
 * Handles a click that asks the settings screen to clear the WebView cache, then shows a long
 * toast saying whether anything was removed.
 */
package com.obletec.bplusc.settings;

import android.view.View;
import android.widget.Toast;

import com.norsavio.client.R;

class ClearCacheClickListener implements View.OnClickListener {
    final SettingCustomer settings;

    ClearCacheClickListener(SettingCustomer settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // Any false result from clearWebViewCache, whatever its cause, is reported with the
        // no-cache message rather than as an error.
        boolean deleted = settings.clearWebViewCache();
        if (deleted) {
            Toast.makeText(
                    settings.getApplicationContext(),
                    settings.getResources().getString(
                            R.string.settingpref_delete_cache_success),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(
                    settings.getApplicationContext(),
                    settings.getResources().getString(
                            R.string.settingpref_not_have_webview_cache),
                    Toast.LENGTH_LONG).show();
        }

    }
}

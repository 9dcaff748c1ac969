package com.ophone.reader.wifi.connecter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.obletec.bplusc.bookshelf.PageInitializer;
import com.norsavio.client.R;

/**
 * The Wi-Fi reminder at start. On Wi-Fi, or with no Wi-Fi network in range, the page starts at
 * once; otherwise the user may first open the Wi-Fi settings, and the page starts either way.
 */
public class WifiConnecter {
    private final Activity activity;
    private final PageInitializer initializer;

    public WifiConnecter(Activity activity, PageInitializer initializer) {
        this.activity = activity;
        this.initializer = initializer;
    }

    public void start() {
        WifiConnectionManager.init(activity);
        if (WifiConnectionManager.isWifiConnected() || !WifiConnectionManager.isWifiInRange()) {
            initializer.initPage();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.wifi_connect_prompt)
                .setPositiveButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.btn_continue, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        initializer.initPage();
                    }
                })
                .show();
    }
}

package com.ophone.reader.wifi.connecter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * The launcher's Wi-Fi module: what the phone's Wi-Fi is doing, and a watch on its changes.
 */
public class WifiConnectionManager {
    private static Context context;
    private static BroadcastReceiver receiver;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Watches Wi-Fi connecting and disconnecting; handler, if given, gets what 1 on connecting and
     * 0 on disconnecting.
     */
    public static void initialize(Context ctx, final Handler handler) {
        init(ctx);
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (handler != null) {
                    handler.sendEmptyMessage(isWifiConnected() ? 1 : 0);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    public static void release(Context ctx) {
        if (receiver != null) {
            ctx.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when Wi-Fi is on and has found networks in range.
     */
    static boolean isWifiInRange() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        java.util.List<android.net.wifi.ScanResult> found = wifi.isWifiEnabled() ? wifi.getScanResults() : null;
        return found != null && !found.isEmpty();
    }
}

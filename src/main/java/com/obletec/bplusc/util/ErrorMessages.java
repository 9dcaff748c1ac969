package com.obletec.bplusc.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.norsavio.client.R;
import com.obletec.bplusc.config.AppConfig;

/**
 * The texts of the server's result codes, and what the client tells about itself: its version,
 * user agent, device id, session token and the store server's address.
 */
public class ErrorMessages {
    /** Set while the mobile signal is weak. */
    public static boolean weakSignal = false;

    private static Context context;
    private static String token;
    private static String tokenId;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The store server's address, from the settings. */
    public static String getServerUrl() {
        return AppConfig.getServerUrl();
    }

    /** The text for a result code; codes with no text of their own get the general one. */
    public static String getMessage(String code) {
        String[] codes = context.getResources().getStringArray(R.array.error_codes);
        String[] texts = context.getResources().getStringArray(R.array.error_messages);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return texts[i];
            }
        }
        return context.getString(R.string.error_unknown, code);
    }

    /** The store's notice to show at start; the store sends none, so there is none. */
    public static String getMessage() {
        return null;
    }

    /** Shows a message in a short toast. */
    public static void showMessage(String message, Context ctx) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public static String getErrorMessage(String code) {
        return getMessage(code);
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String t) {
        token = t;
    }

    public static String getTokenId() {
        return tokenId;
    }

    public static void setTokenId(String id) {
        tokenId = id;
    }

    /**
     * The client's shared secrets with the store server are provisioned into the settings by the
     * deployment; none ship with the code. Without one, what needs it fails.
     */
    private static String provisioned(String name) {
        String value = AppConfig.getInstance(context).getString(name);
        if (value.length() == 0) {
            throw new IllegalStateException(name + " is not provisioned");
        }
        return value;
    }

    public static String getKeyPrefix() {
        return provisioned("client_key_prefix");
    }

    public static String getKeySuffix() {
        return provisioned("client_key_suffix");
    }

    public static String getTokenKey() {
        return provisioned("client_token_key");
    }

    public static String getDigestPrefix() {
        return provisioned("client_digest_prefix");
    }

    public static String getDigestSuffix() {
        return provisioned("client_digest_suffix");
    }

    /** The secret the server gave this device at sign-in; empty when signed out. */
    public static String getDeviceSecret() {
        return AppConfig.getInstance(context).getString("device_secret");
    }

    public static void setDeviceSecret(String secret) {
        AppConfig.setDeviceSecret(secret);
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgent() {
        return "Reader/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when the separate reader client is installed. */
    public static boolean isReaderClientInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo("com.ophone.reader.ui", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands a downloaded package to the system installer. */
    public static void installApk(Context ctx, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** The local error page shown in place of a page that failed to load (assets/error.html). */
    public static String getErrorPage(Context ctx) {
        try {
            java.io.InputStream in = ctx.getAssets().open("error.html");
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            return new String(data, "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The upper-case extension of a file path ("CSS" for a.css), or "" when it has none. */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toUpperCase();
    }

    /** Plays the video a page names (its "URL") in the system's video player. */
    public static void playVideo(Context ctx, java.util.HashMap param) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse((String) param.get("URL")), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}

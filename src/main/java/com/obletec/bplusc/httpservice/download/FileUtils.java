package com.obletec.bplusc.httpservice.download;

import java.io.File;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What the transport needs to know of the client: its context, channel, versions, screen and
 * proxy, and the file names of what it downloads.
 */
public class FileUtils {
    /** Version of the request protocol, chosen at start-up. */
    public static String apiVersion = "3.0";
    /** Version sent when a request names none. */
    public static String defaultVersion = "1.0";

    private static Context context;
    private static String channelId = "";
    private static String proxyHost;
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Called where the context is already bound; keeps it. */
    public static void init() {
    }

    public static Context getContext() {
        return context;
    }

    /** Package of the request classes, loaded by request name. */
    public static String getRequestPackage() {
        return "com.obletec.bplusc.presenter.nativerequest";
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static String getChannelCode() {
        return channelId;
    }

    public static String getCm() {
        return channelId;
    }

    public static String getTagNumber() {
        return channelId;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static String getScreenSize() {
        return screenWidth + "*" + screenHeight;
    }

    public static void setProxyHost(String host) {
        proxyHost = host;
    }

    public static String getProxyHost() {
        return proxyHost;
    }

    public static boolean isNetworkConnected() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether a network can be used now. */
    public static boolean getNetworkType() {
        return isNetworkConnected();
    }

    /** The last path segment of url, without its query. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The file name of url with suffix, unless it ends with it already. */
    public static String getFileName(String url, String suffix) {
        String name = getFileName(url);
        if (name == null || name.endsWith(suffix)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name) + suffix;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.exists() && f.delete();
    }
}

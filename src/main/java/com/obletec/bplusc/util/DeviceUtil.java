package com.obletec.bplusc.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.FileUtils;

/**
 * Where the app keeps its files: the cache, and on the SD card or in the phone (as the "store
 * path" setting says) the folder com.norsavio.client with Books/ and Images/.
 */
public class DeviceUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void release(Context ctx) {
        context = null;
    }

    /** The app's cache folder, ending in '/'. */
    public static String getCacheDir() {
        return context.getCacheDir().getPath() + "/";
    }

    public static String getCachePath() {
        return getCacheDir();
    }

    /** Folder of the start page image. */
    public static String getImageDir() {
        return getCacheDir();
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardUnavailable() {
        return !isSdCardAvailable();
    }

    public static String getSdCardRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The SD card's root when it is chosen and mounted, else the app's files folder. */
    static String getStorageRoot() {
        if ("sdcard".equals(AppConfig.getStorePath()) && isSdCardAvailable()) {
            return getSdCardRoot();
        }
        return context.getFilesDir().getPath();
    }

    /** The app's storage folder, ending in '/'. */
    public static String getStoragePath() {
        String path = getStorageRoot() + "/com.norsavio.client/";
        new File(path).mkdirs();
        return path;
    }

    public static String getBookPath() {
        return getStoragePath() + "Books/";
    }

    public static String getImageCacheDir() {
        String path = getStoragePath() + "Images/";
        new File(path).mkdirs();
        return path;
    }

    /** Bytes free where the app stores its files. */
    public static long getAvailableSpace() {
        StatFs stat = new StatFs(getStorageRoot());
        return stat.getAvailableBytes();
    }

    public static String getFileName(String url) {
        return FileUtils.getFileName(url);
    }

    public static String getImageFileName(String url) {
        return FileUtils.getFileName(url);
    }

    public static String toFileName(String url) {
        return FileUtils.getFileName(url);
    }
}

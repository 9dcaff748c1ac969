package com.obletec.bplusc.util;

import java.io.File;

/**
 * The storage folders as the downloads and the comic reader name them (see DeviceUtil).
 */
public class StorageUtil {

    /** The root that the app's folder stands in, without a trailing '/'. */
    public static String getStorageRoot() {
        return DeviceUtil.getStorageRoot();
    }

    /** Where downloaded content goes, ending in '/'. */
    public static String getDownloadDirectory() {
        return DeviceUtil.getBookPath();
    }

    public static boolean isSdCardMounted() {
        return DeviceUtil.isSdCardAvailable();
    }

    public static String getImageCacheDir() {
        return DeviceUtil.getImageCacheDir();
    }

    public static String getFileNameFromUrl(String url) {
        return DeviceUtil.getImageFileName(url);
    }

    /**
     * Deletes the files of the app's cache folder, and with images also the cached images.
     */
    public static void deleteCache(boolean images) {
        File[] files = new File(DeviceUtil.getCacheDir()).listFiles();
        if (images) {
            File[] pictures = new File(getImageCacheDir()).listFiles();
            if (pictures != null) {
                for (File file : pictures) {
                    file.delete();
                }
            }
        }
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

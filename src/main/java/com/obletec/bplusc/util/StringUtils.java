package com.obletec.bplusc.util;

import android.text.TextUtils;

/**
 * String checks and conversions.
 */
public class StringUtils {

    private static final String[] RESOURCE_SUFFIXES = { ".png", ".jpg", ".jpeg", ".gif", ".css", ".js", ".ico" };

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** The number in s, or -1 when s holds none. */
    public static int toInt(String s) {
        return parseInt(s, -1);
    }

    /** The number in s, or 0 when s holds none. */
    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A content type code ("1" book, "2" comic, ... "7" newspaper) as a number, 0 when unknown. */
    public static int getContentType(String type) {
        return parseInt(type, 0);
    }

    /** A page type code as a number, 0 when unknown. */
    public static int getType(String type) {
        return parseInt(type, 0);
    }

    /**
     * True when url names nothing (null or blank). The key fetch of a download
     * (content.DownloadThread) takes a content id here.
     */
    public static boolean isInvalidUrl(String url) {
        return isBlank(url);
    }

    /** True when url is a valid address of a page rather than of an image, style or script. */
    public static boolean isPageUrl(String url) {
        if (isBlank(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        String path = url.toLowerCase();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        for (String suffix : RESOURCE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return false;
            }
        }
        return true;
    }

    /** s with the characters that markup gives a meaning to escaped. */
    public static String escape(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }
}

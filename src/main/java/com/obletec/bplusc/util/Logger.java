/*
 * Thin wrappers over android.util.Log, one per level. Each turns a null message into the text
 * "null" through String.valueOf, so Log is never handed null.
 */
package com.obletec.bplusc.util;

import android.util.Log;

/**
 * The app's log, written to android.util.Log. A tag is a string or, for log and trace, a class.
 */
public class Logger {

    /**
     * A Class tag becomes its simple name, so Logger.class gives "Logger"; any other object, null
     * included, goes through String.valueOf.
     */
    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * log writes at info level and trace at verbose, both with the converted tag.
     */
    public static void log(Object tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void trace(Object tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }
}

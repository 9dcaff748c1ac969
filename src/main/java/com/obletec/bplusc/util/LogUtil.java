/*
 * Passes each download trace straight on to Logger at debug or info level, under the caller's tag.
 */
package com.obletec.bplusc.util;

/**
 * Download traces, written through Logger.
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }
}

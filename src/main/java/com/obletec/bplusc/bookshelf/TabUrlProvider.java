package com.obletec.bplusc.bookshelf;

import android.content.Context;

import com.obletec.bplusc.config.AppConfig;

/**
 * The newspaper tabs' start pages, kept in the settings under each tab's tag; empty until the
 * store has sent them.
 */
public class TabUrlProvider {
    private static TabUrlProvider instance;

    private final AppConfig config;

    private TabUrlProvider(Context context) {
        config = AppConfig.getInstance(context);
    }

    public static synchronized TabUrlProvider getInstance(Context context) {
        if (instance == null) {
            instance = new TabUrlProvider(context);
        }
        return instance;
    }

    public String getUrlByTag(String tag) {
        return config.getValue(tag);
    }
}

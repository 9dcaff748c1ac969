/*
 * Each method forwards to one AppConfig call, so screens save their choices without touching
 * AppConfig's own names.
 */
package com.obletec.bplusc.preferences;

import android.content.Context;

import com.obletec.bplusc.config.AppConfig;

/**
 * The user's choices that screens save, kept in the app's settings (AppConfig).
 */
public class UserPreferences {

    public static void init(Context context) {
        AppConfig.init(context);
    }

    public static void save() {
        AppConfig.save();
    }

    public static void setLastChannel(String channelTag) {
        AppConfig.setChannelTag(channelTag);
    }

    public static void setOfflineEnabled(boolean enabled) {
        AppConfig.setOfflineDownload(enabled);
    }

    /**
     * This is the same flag that MainHandler sets to true when the recommendations reply (what 42)
     * arrives with code 0.
     */
    public static void setRecommendShown(boolean shown) {
        AppConfig.setRecommendationLoaded(shown);
    }
}

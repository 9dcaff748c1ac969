/*
 * Keeps the app's settings in one static in-memory map mirrored from a private SharedPreferences
 * file named app_config. init binds the store and loads the map from it only when the bound store
 * object changes. Getters read the map with a per-key default, and setters change only the map, so
 * nothing reaches disk until save, commit or saveConfig runs. save rewrites the whole file from
 * the map. getInstance binds the store and hands out one shared object whose keyed getters read
 * the same map.
 */
package com.obletec.bplusc.config;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. init binds the store, load reads it into memory,
 * the setters change the values in memory and save (or commit) writes them back.
 */
public class AppConfig {
    private static final String PREFS_NAME = "app_config";
    /**
     * Fallback for getFontSize when font_size is unset or not a number.
     */
    public static final int DEFAULT_FONT_SIZE = 24;

    /**
     * Null until init runs; while it is null, load leaves the map empty and save writes nothing.
     */
    private static SharedPreferences prefs;
    /**
     * Holds whatever getAll returned plus the setters' values (Boolean, Integer, Float or String);
     * a null value counts as missing in str and is dropped by save.
     */
    private static final Map<String, Object> values = new HashMap<String, Object>();
    private static AppConfig instance;

    private AppConfig() {
    }

    /** Binds the application's settings store and, the first time, loads it. */
    public static synchronized void init(Context context) {
        // The application context's store is the same object for every caller in the process, so
        // later init calls skip load and keep unsaved changes in memory.
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (p != prefs) {
            prefs = p;
            load();
        }
    }

    public static void load(Context context) {
        init(context);
        load();
    }

    /**
     * Clearing first means a reload throws away any setter changes not yet saved.
     */
    public static synchronized void load() {
        values.clear();
        if (prefs != null) {
            values.putAll(prefs.getAll());
        }
    }

    public static synchronized void save() {
        if (prefs == null) {
            return;
        }
        // Starting from a cleared editor makes the file match the map exactly, so a key set to
        // null or absent from the map is erased from disk on commit.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            // Each value is written with its own typed putter; any other non-null type, such as a
            // string set read back by getAll, is stored as its toString text.
            if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(e.getKey(), (Float) v);
            } else if (v != null) {
                editor.putString(e.getKey(), v.toString());
            }
        }
        // commit writes synchronously on the calling thread while the class lock is held, so other
        // getters and setters wait for the disk write.
        editor.commit();
    }

    public static void commit() {
        save();
    }

    public static void saveConfig() {
        save();
    }

    /** The settings object for the keyed getters. */
    public static synchronized AppConfig getInstance(Context context) {
        // Every call goes through init, so the first getInstance is enough to bind and load the
        // store.
        init(context);
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Returns "" rather than null for a missing key, which is why tab start pages read as empty
     * before any are stored.
     */
    public String getValue(String key) {
        return getString(key);
    }

    public String getString(String key) {
        return str(key, "");
    }

    public void setValue(String key, String value) {
        put(key, value);
    }

    private static synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Any non-null value is turned to text, so an Integer 24 stored under a key reads as "24".
     */
    private static synchronized String str(String key, String def) {
        Object v = values.get(key);
        return v == null ? def : v.toString();
    }

    /**
     * Any Number counts and is cut to an int, so a stored Float 24.7 reads as 24, while the String
     * "24" gives the default.
     */
    private static synchronized int num(String key, int def) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    /**
     * Only a Boolean counts; the String "true" gives the default.
     */
    private static synchronized boolean flag(String key, boolean def) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    // The store server

    public static String getServerUrl() {
        // The local address is used only until a server URL has been set.
        return str("server_url", "http://127.0.0.1:8080");
    }

    public static void setServerUrl(String url) {
        put("server_url", url);
    }

    // Login

    public static String getCatalogTimestamp() { return str("catalog_timestamp", "0"); }
    /**
     * These defaults are null, so callers must handle a missing name, device id or password.
     */
    public static String getLastImageName() { return str("last_image_name", null); }
    public static String getPreviousDeviceId() { return str("previous_device_id", null); }
    public static String getSavedDeviceId() { return str("saved_device_id", null); }
    public static void setSavedDeviceId(String id) {
        // When a different id replaces a stored one, the old id moves to previous_device_id. For
        // example, saved "A" then set "B" leaves previous "A" and saved "B". The first set, or
        // setting the same id, leaves previous untouched. Setting null over "A" also moves "A" and
        // makes isNewUser true.
        if (getSavedDeviceId() != null && !getSavedDeviceId().equals(id)) {
            put("previous_device_id", getSavedDeviceId());
        }
        put("saved_device_id", id);
    }
    public static String getSavedPassword() { return str("saved_password", null); }
    public static String getSavedUserName() { return str("saved_user_name", null); }
    /** Keeps the number and password the user signed in with; nulls forget them. */
    public static void setCredentials(String userName, String password) {
        put("saved_user_name", userName);
        put("saved_password", password);
        // The flag is true only when both values are non-null, so setCredentials(null, null) both
        // forgets the values and clears the flag.
        put("credentials_saved", userName != null && password != null);
    }
    public static String getTokenSeed() { return str("token", null); }
    public static void setToken(String token) { put("token", token); }
    public static String getUserId() { return str("user_id", "00000"); }
    public static void setUserId(String id) { put("user_id", id); }
    public static String getPhoneNumber() { return str("phone_number", ""); }
    public static String getSimDigest() { return str("sim_digest", null); }
    public static void setSimDigest(String digest) { put("sim_digest", digest); }
    public static boolean isAutoLoginEnabled() { return flag("auto_login", true); }
    public static boolean isCredentialsSaved() { return flag("credentials_saved", false); }
    /**
     * A user counts as new until some device id has been saved.
     */
    public static boolean isNewUser() { return getSavedDeviceId() == null; }
    public static boolean isRecommendationLoaded() { return flag("recommendation_loaded", false); }
    public static void setRecommendationLoaded(boolean loaded) { put("recommendation_loaded", loaded); }
    /**
     * Bound means any SIM digest has been stored; setSimDigest(null) unbinds.
     */
    public static boolean isSimBound() { return getSimDigest() != null; }
    public static void setBookShelfReady(boolean ready) { put("bookshelf_ready", ready); }
    public static void setCatalogChanged(boolean changed) { put("catalog_changed", changed); }
    public static void setLoggingIn(boolean loggingIn) { put("logging_in", loggingIn); }
    public static void setOwnerId(String id) { put("owner_id", id); }
    public static void setOwnerName(String name) { put("owner_name", name); }
    public static void setSmsPending(boolean pending) { put("sms_pending", pending); }
    public static void setCounter(String counter) { put("counter", counter); }
    public static void setDeviceSecret(String secret) { put("device_secret", secret); }
    public static void setLoginPageId(String id) { put("login_page_id", id); }

    // Reader display

    public static int getFontSize() { return num("font_size", DEFAULT_FONT_SIZE); }
    public static void setFontSize(int size) { put("font_size", size); }
    public static float getLineSpace() {
        // This read skips the class lock. Only a Float counts, so a line_space held as another
        // number type reads as 1.25.
        Object v = values.get("line_space");
        return v instanceof Float ? (Float) v : 1.25f;
    }
    public static void setLineSpacing(float space) { put("line_space", space); }
    /**
     * With no reader_style stored, the scheme falls back to getDefaultReaderStyle, that is 0.
     */
    public static int getColorScheme() { return num("reader_style", getDefaultReaderStyle()); }
    public static int getDefaultReaderStyle() { return 0; }
    public static void setReaderStyle(int style) { put("reader_style", style); }
    public static int getPaddingLeft() { return num("padding_left", 16); }
    public static int getPaddingTop() { return num("padding_top", 16); }
    public static int getLayoutMode() { return num("layout_mode", 0); }
    public static boolean isNightMode() { return flag("night_mode", false); }
    public static void setNightMode(boolean night) { put("night_mode", night); }
    public static int getPageTurnMode() { return num("page_animation", 2); }
    public static void setPageAnimation(int mode) { put("page_animation", mode); }
    public static void setWheelPageTurn(boolean wheel) { put("wheel_page_turn", wheel); }
    public static void setSystemFont(boolean system) { put("system_font", system); }
    public static boolean isFirstInReader() { return flag("first_in_reader", true); }
    public static void setFirstInReader(boolean first) { put("first_in_reader", first); }
    /**
     * -1 is returned while no lightness has been stored.
     */
    public static int getReaderLightness() { return num("reader_lightness", -1); }
    public static void setReaderLightness(int lightness) { put("reader_lightness", lightness); }
    public static void setLightness(int lightness) { put("lightness", lightness); }
    public static int getSystemLightness() { return num("system_lightness", -1); }
    public static void setSystemLightness(int lightness) { put("system_lightness", lightness); }
    /**
     * Reads the same screen_off_timeout key, so both give 60000 ms until it is set.
     */
    public static int getScreenSetting() { return getScreenOffTimeout(); }
    public static int getSystemScreenSetting() { return num("system_screen_setting", -1); }
    public static int getScreenOffTimeout() { return num("screen_off_timeout", 60000); }
    public static void setScreenOffTimeout(int ms) { put("screen_off_timeout", ms); }

    // Audio

    public static boolean isAutoPlayNext() { return isContinuePlay(); }
    public static void setAutoPlayNext(boolean auto) { setContinuePlay(auto); }
    public static int getContinueListenOption() { return num("continue_listen_option", 1); }
    public static void setContinueListenOption(int option) { put("continue_listen_option", option); }
    public static boolean isContinuePlay() { return flag("continue_play", true); }
    public static void setContinuePlay(boolean on) { put("continue_play", on); }
    // The comic reader: read mode 0 standard, 1 loose, 2 big pictures; autoplay "second2/4/6".
    public static int getReadMode() { return num("read_mode", 0); }
    public static void setReadMode(int mode) { put("read_mode", mode); }
    public static String getAutoPlay() { return str("auto_play", "second2"); }
    public static void setAutoPlay(String speed) { put("auto_play", speed); }
    public static boolean getFlipMode() { return flag("flip_mode", true); }
    public static boolean getVolumeControl() { return flag("volume_control", false); }
    /** True while the SD card is shared with a computer over USB. */
    public static boolean isMassStorageMode() { return android.os.Environment.MEDIA_SHARED.equals(android.os.Environment.getExternalStorageState()); }
    public static void setAudioPlayState(int state) { put("audio_play_state", state); }
    public static void setVolume(int volume) { put("volume", volume); }
    public static void setShowVolumePanel(boolean show) { put("show_volume_panel", show); }
    public static void setRing(boolean ring) { put("ring", ring); }
    public static void setVibrate(boolean vibrate) { put("vibrate", vibrate); }
    public static void setNotifyMode(int mode) { put("notify_mode", mode); }

    // Storage and network

    public static String getStorePath() { return str("store_path", "sdcard"); }
    public static void setStorePath(String path) { put("store_path", path); }
    public static String getSavePath() { return str("save_path", "sdcard"); }
    public static void setSavePath(String path) { put("save_path", path); }
    public static void setCustomCacheDir(boolean custom) { put("custom_cache_dir", custom); }
    public static boolean isOfflineDownload() { return flag("offline_download", true); }
    public static void setOfflineDownload(boolean on) { put("offline_download", on); }
    public static void setOfflineDownloadDelayed(boolean delayed) { put("offline_download_delayed", delayed); }
    public static boolean isWlanFirst() { return flag("wlan_first", false); }
    public static void setWlanFirst(boolean on) { put("wlan_first", on); }
    public static void setWlanFirstOn(boolean on) { setWlanFirst(on); }
    public static void setWlanReminder(boolean on) { put("wlan_reminder", on); }
    public static void setCacheReminder(boolean on) { put("cache_reminder", on); }
    /**
     * Reads the wlan_reminder key that setWlanReminder writes; an unset key means the check
     * happens.
     */
    public static boolean shouldCheckWifi() { return flag("wlan_reminder", true); }
    /**
     * The stored flag is inverted, so prompting is on until setNotPrompt(true) is saved.
     */
    public static boolean shouldPromptNetwork() { return !flag("not_prompt", false); }
    public static void setNotPrompt(boolean notPrompt) { put("not_prompt", notPrompt); }

    // App

    public static int getProcessId() { return num("process_id", 0); }
    public static void setProcessId(int pid) { put("process_id", pid); }
    public static boolean isResidentMemory() { return flag("resident_memory", true); }
    public static void setResidentMemory(boolean on) { put("resident_memory", on); }
    /**
     * Follows resident_memory, so both are true until it is switched off.
     */
    public static boolean isResidentServiceEnabled() { return isResidentMemory(); }
    public static boolean isMessageNotify() { return flag("message_notify", false); }
    public static void setMessageNotify(boolean on) { put("message_notify", on); }
    public static boolean isShortcutCreated() { return flag("shortcut_created", false); }
    public static void setShortcutCreated(boolean created) { put("shortcut_created", created); }
    public static String getLastNotice() { return str("last_notice", null); }
    public static void setLastNotice(String notice) { put("last_notice", notice); }
    public static void setStatusBarHeight(int height) { put("status_bar_height", height); }
    /**
     * Returns the shelf filter value (default 1), not a separate mode key.
     */
    public static int getShelfMode() { return getShelfFilter(); }
    public static int getShelfGroup() { return num("shelf_group", 0); }
    public static void setShelfGroup(int group) { put("shelf_group", group); }
    public static int getShelfFilter() { return num("shelf_filter", 1); }
    public static void setShelfFilter(int filter) { put("shelf_filter", filter); }
    public static String getChannel() { return str("channel", ""); }
    public static void setChannel(String channel) { put("channel", channel); }
    public static void setChannelTag(String tag) { put("channel_tag", tag); }
    public static boolean isFirstInListenbookChannel() { return flag("first_in_listenbook_channel", false); }
    public static void setFirstInListenbookChannel(boolean first) { put("first_in_listenbook_channel", first); }

    // Update

    public static String getUpdateInfo() { return str("update_info", null); }
    public static void setUpdateInfo(String info) { put("update_info", info); }
    /**
     * The count is kept as text and starts as "0"; callers parse it.
     */
    public static String getUpdatePromptCount() { return str("update_prompt_count", "0"); }
    public static void setUpdatePromptCount(String count) { put("update_prompt_count", count); }
    public static String getUpdateUrl() { return str("update_url", null); }
    public static void setUpdateUrl(String url) { put("update_url", url); }
    public static void setNotPromptUpdate(boolean notPrompt) { put("not_prompt_update", notPrompt); }
}

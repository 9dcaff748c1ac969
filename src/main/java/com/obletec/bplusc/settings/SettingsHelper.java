package com.obletec.bplusc.settings;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness ("lightness", 0-255) and screen-off timeout. An activity's own lightness is
 * its window's brightness; the system lightness and timeout are the system settings, written only
 * where the app may write them.
 */
public class SettingsHelper {

    public static int getSystemLightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Gives the window back to the system brightness, set to lightness when it is known.
     */
    public static void setSystemLightness(Activity activity, int lightness) {
        if (lightness >= 0 && canWrite(activity)) {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, Math.min(lightness, 255));
        }
        setLightness(activity, -1);
    }

    /**
     * The window's brightness, or the system's while the window follows it.
     */
    public static int getLightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        return brightness < 0 ? getSystemLightness(activity) : Math.round(brightness * 255);
    }

    /**
     * A negative lightness lets the window follow the system brightness.
     */
    public static void setLightness(Activity activity, int lightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = lightness < 0
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.max(1, Math.min(lightness, 255)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Integer.MAX_VALUE keeps the screen on while the activity shows; another positive value
     * becomes the system's screen-off timeout; a negative one (not known) changes nothing.
     */
    public static void applyScreenOffTimeout(Activity activity, int timeout) {
        if (timeout == Integer.MAX_VALUE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (timeout > 0) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (canWrite(activity)) {
                Settings.System.putInt(activity.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            }
        }
    }

    private static boolean canWrite(Context context) {
        return Settings.System.canWrite(context);
    }
}

/*
 * Checks that AppConfig keeps its values in the app_config shared preferences: init gives the
 * defaults, save writes what has been set so far, and load reads back only what was saved.
 */
package com.obletec.bplusc.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void savedValuesSurviveAReloadAndUnsavedOnesDoNot() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.init(context);
        assertEquals(AppConfig.DEFAULT_FONT_SIZE, AppConfig.getFontSize());
        assertEquals("sdcard", AppConfig.getStorePath());
        assertFalse(AppConfig.isNightMode());
        assertEquals(1.25f, AppConfig.getLineSpace(), 0f);

        AppConfig.setFontSize(30);
        AppConfig.setNightMode(true);
        AppConfig.setStorePath("phone");
        AppConfig.setLineSpacing(1.5f);
        AppConfig.setShelfFilter(3);
        AppConfig.save();
        // Set after save and never saved, so the load below must bring back 30, not 40.
        AppConfig.setFontSize(40);

        AppConfig.load(context);
        assertEquals(30, AppConfig.getFontSize());
        assertTrue(AppConfig.isNightMode());
        assertEquals("phone", AppConfig.getStorePath());
        assertEquals(1.5f, AppConfig.getLineSpace(), 0f);
        assertEquals(3, AppConfig.getShelfFilter());
        // Reads the preference file directly, which shows the shelf filter is stored under the key
        // shelf_filter and not only held in memory.
        assertEquals(3, context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getInt("shelf_filter", 0));
    }
}

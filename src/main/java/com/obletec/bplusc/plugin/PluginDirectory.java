/*
 * Holds the plugin root, an app-named folder directly under the external storage root, ending in a
 * slash.
 */
package com.obletec.bplusc.plugin;

import android.os.Environment;

public class PluginDirectory {
    public final static String pluginDir = Environment
            .getExternalStorageDirectory().getPath()
            + "/com.norsavio.client/Plugin/";
}

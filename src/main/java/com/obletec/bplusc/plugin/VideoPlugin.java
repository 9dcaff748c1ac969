/*
 * A ZIP-type plugin with a fixed name and version "1". It forces availability to true, so the base
 * class's folder check never runs for it.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;

public class VideoPlugin extends PluginBase {

	public VideoPlugin(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "VideoPlugin";
	}

	@Override
	public PluginType getType() {
		return PluginType.ZIP_PLUG_IN;
	}

	@Override
	public String getVersion() {
		return "1";
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}

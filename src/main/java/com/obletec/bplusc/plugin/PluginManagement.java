/*
 * Activity that only inflates the plugin management layout on creation and adds nothing else to
 * the base activity.
 */
package com.obletec.bplusc.plugin;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.norsavio.client.R;

public class PluginManagement extends CMActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_management);
	}
}

package com.obletec.bplusc.plugin;

/**
 * Only ZIP_PLUG_IN and APK_PLUG_IN get an availability check in PluginBase.
 */
public enum PluginType {
	/** ZIP类型的插件 */
	ZIP_PLUG_IN, 
	/** APK类型的插件 */
	APK_PLUG_IN, 

	/** 皮肤 */
	SKIN, 
	FONT
}

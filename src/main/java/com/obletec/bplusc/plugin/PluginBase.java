/*
 * Base for plugins that report a name, version and type, and decide from the type whether they are
 * available. A ZIP plugin needs a non-empty folder named after its version under the shared plugin
 * root. An APK plugin needs an installed package whose name equals getName(). Subclasses supply
 * the three getters and may override isAvailable.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.List;

public abstract class PluginBase {
    protected Context context;

	public PluginBase(Context context) {
	    this.context = context;
    }
    
    /**
     * 获取插件的名字
     * */
	public abstract String getName();

    /**
     * 获取插件版本
     * */
	public abstract String getVersion();

    /**
     * 获取插件目录（供ZIP类型的插件调用）
     * */
	public String getPluginDir() {
		// The folder is keyed by version, not name: version "1" gives the plugin root followed by
		// "1/".
		return PluginDirectory.pluginDir + getVersion() + "/";
	}

    /**
     * 获取插件类型
     * */
	public abstract PluginType getType();
	
    /**
     * 判断插件当前是否可用
     * */
	public boolean isAvailable(){
		switch(getType()){
		case ZIP_PLUG_IN:{
			String pluginDir = getPluginDir();
			if(pluginDir == null){
				return false;
			}
			File pluginFile = new File(pluginDir);
			// listFiles returns null when the path is not a readable directory, so a missing
			// folder and an empty one both count as unavailable.
			File files[] = pluginFile.listFiles();
			return (files != null && files.length > 0);
		}
		case APK_PLUG_IN:{
			Context ctx = context;
			PackageManager pm = ctx.getPackageManager();
			List<PackageInfo> packageList = pm.getInstalledPackages(0);
			for(PackageInfo pi : packageList){
				if(pi.packageName.equals(getName())){
					return true;
				}
			}
			return false;
		}
		}
		// Reached for SKIN and FONT, which never count as available here.
		return false;
	}
}

/*
 * Reads a shared preferences file belonging to another installed package and builds cache file
 * paths under the device storage path.
 */
package com.obletec.bplusc.httpservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.Logger;

public class ReaderCache {
	/**
     * 获取 com.obletec.bplusc 的 sharedPreferences，找不到该应用时返回 null
     */
    public static SharedPreferences getSharedPrefs() {
    	SharedPreferences preferences = null;
    	try {
			// The package context is opened with CONTEXT_IGNORE_SECURITY so its preference file
			// can be read from this app.
			preferences = FileUtils.getContext().createPackageContext("com.obletec.bplusc", Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences(
					"CMReader", Context.MODE_WORLD_READABLE);
		} catch (PackageManager.NameNotFoundException e) {		
		}
		return preferences;
	}
	
	/**
     * 由存储路径、请求地址和参数拼出缓存文件名
     * @param controlUrl
     * @param params
     * @return
     */
    public static String buildCacheFileName(String controlUrl, String params)
    {
        // With storage path "/s/", controlUrl "list" and params "a=1" the result is "/s/list_a=1";
        // empty params give "/s/list", while null params append "_null".
        String cachedFilename = DeviceUtil.getStoragePath();
        if("".equals(params))
        {
            cachedFilename += controlUrl;
        }
        else
        {
            cachedFilename += controlUrl + "_" + params;
        }
        Logger.d("ReaderUtil", "ReaderUtil cachedFilename="+ cachedFilename);
        return cachedFilename;
    }
}

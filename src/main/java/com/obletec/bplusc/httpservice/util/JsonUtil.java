/*
 * Turns a Map into a JSON string using a new default Gson each call.
 */
package com.obletec.bplusc.httpservice.util;

import com.google.gson.Gson;

import java.util.Map;

public class JsonUtil {
	public static String toJson(Map src) {
		Gson gson = new Gson();
		return gson.toJson(src);
    }
}

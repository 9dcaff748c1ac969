/*
 * Registration and lookup share one static map, so a typeface set once is seen by every caller.
 */
package com.neusoft.html.elements.support.font;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces registered by family name.
 */
public class FontFactory {
	private static final Map<String, Typeface> FAMILIES = new HashMap<String, Typeface>();

	public static void setFontFamily(String name, Typeface typeface) {
		// A repeated name replaces the typeface stored before; a name never set gives null on
		// lookup.
		FAMILIES.put(name, typeface);
	}

	public static Typeface getFontFamily(String name) {
		return FAMILIES.get(name);
	}
}

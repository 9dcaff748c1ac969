package com.neusoft.html.elements.support.attributes;

import android.graphics.Color;
import android.graphics.Typeface;

import com.neusoft.html.elements.support.font.FontFactory;

import java.util.HashMap;

/**
 * Parses attribute and inline style values. Sizes are relative to the base font: "1.5em", "150%"
 * and "1.5" all give 1.5.
 */
public class AttributeHelper {

	/**
	 * "color: red; font-size: 2em" gives {color=red, font-size=2em}; null gives an empty map.
	 */
	public static HashMap parseStyle(String style) {
		HashMap map = new HashMap();
		if (style != null) {
			for (String declaration : style.split(";")) {
				int colon = declaration.indexOf(':');
				if (colon > 0) {
					map.put(declaration.substring(0, colon).trim().toLowerCase(),
							declaration.substring(colon + 1).trim());
				}
			}
		}
		return map;
	}

	public static PositionType parseImageType(String cls) {
		if (cls != null && cls.contains("left")) {
			return PositionType.LEFT;
		}
		if (cls != null && cls.contains("right")) {
			return PositionType.RIGHT;
		}
		return PositionType.CENTER;
	}

	public static PositionType parseTextAlign(String align) {
		align = align.trim().toLowerCase();
		if (align.equals("left")) {
			return PositionType.LEFT;
		}
		if (align.equals("center")) {
			return PositionType.CENTER;
		}
		if (align.equals("right")) {
			return PositionType.RIGHT;
		}
		return PositionType.NORMAL;
	}

	/**
	 * Throws NumberFormatException for a value that is not relative, such as "12px" or "large".
	 */
	public static float parseRelativeSize(String size) {
		size = size.trim().toLowerCase();
		if (size.endsWith("%")) {
			return Float.parseFloat(size.substring(0, size.length() - 1).trim()) / 100;
		}
		if (size.endsWith("em")) {
			size = size.substring(0, size.length() - 2);
		}
		return Float.parseFloat(size.trim());
	}

	public static Float parseTextIndent(String indent, Float inherited) {
		try {
			return parseRelativeSize(indent);
		} catch (NumberFormatException e) {
			return inherited;
		}
	}

	/**
	 * CSS order: one value for all edges, two for vertical and horizontal, three for top,
	 * horizontal and bottom, four for top, right, bottom and left. Returns null if it does not
	 * parse.
	 */
	public static Margin parseMargin(String margin) {
		String[] parts = margin.trim().split("\\s+");
		float[] values = new float[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				values[i] = parseRelativeSize(parts[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		switch (values.length) {
		case 1:
			return new Margin(values[0], values[0], values[0], values[0]);
		case 2:
			return new Margin(values[1], values[0], values[1], values[0]);
		case 3:
			return new Margin(values[1], values[0], values[1], values[2]);
		case 4:
			return new Margin(values[3], values[0], values[1], values[2]);
		default:
			return null;
		}
	}

	public static int stringToColor(String color, Integer fallback) {
		try {
			return Color.parseColor(color.trim());
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	public static Boolean parseFontStyle(String style) {
		style = style.toLowerCase();
		return style.contains("italic") || style.contains("oblique");
	}

	public static Boolean parseFontWeight(String weight) {
		weight = weight.trim().toLowerCase();
		if (weight.startsWith("bold")) {
			return true;
		}
		try {
			return Integer.parseInt(weight) >= 600;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static Boolean parseUnderline(String decoration) {
		return decoration.toLowerCase().contains("underline");
	}

	/**
	 * The first family of the list, registered with FontFactory or else asked of the system.
	 */
	public static Typeface parseFontFamily(String family) {
		String name = family.split(",")[0].replace("\"", "").replace("'", "").trim();
		Typeface typeface = FontFactory.getFontFamily(name);
		return typeface != null ? typeface : Typeface.create(name, Typeface.NORMAL);
	}
}

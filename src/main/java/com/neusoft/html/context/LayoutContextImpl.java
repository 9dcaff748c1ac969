/*
 * Root layout context that keeps every parameter in one TreeMap keyed by the Parameter enum and
 * fills it with defaults in the constructor. getParameter reads the map, and setParameter
 * overwrites an entry and returns this so calls can be chained. TEXT_PAINT, LAYOUT_WIDTH and
 * LAYOUT_HEIGHT get no default, so they read as null until set.
 */
package com.neusoft.html.context;

import android.graphics.Typeface;

import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.attributes.PositionType;

import java.util.Map;
import java.util.TreeMap;

public class LayoutContextImpl implements LayoutContext {

    /**
     * Raw map from Parameter to value; the TreeMap sorts enum keys by declaration order, and a
     * null key throws.
     */
    private final Map mParamters;

    public LayoutContextImpl() {
        mParamters = new TreeMap();
        // Sizes and ratios are boxed as Float, so readers must cast to Float, not Double.
        mParamters.put(Parameter.BASE_FONT_SIZE, 24F);
        mParamters.put(Parameter.BASE_FONT_HEIGHT, 24F);
        mParamters.put(Parameter.BASE_LINE_RELATIVE_HEIGHT, 1.5F);
        mParamters.put(Parameter.FONT_RELATIVE_SIZE, 1.0F);
        mParamters.put(Parameter.LINE_RELATIVE_HEIGHT, 1.0F);
        // Boxed Integer in Android ARGB form: alpha 0xff (opaque) with zero red, green and blue,
        // which is black.
        mParamters.put(Parameter.FONT_COLOR, 0xff000000);
        mParamters.put(Parameter.FONT_FAMILY, Typeface.DEFAULT);
        mParamters.put(Parameter.FONT_STYLE, false);
        mParamters.put(Parameter.FONT_WEIGHT, false);
        mParamters.put(Parameter.FONT_DECORATION, false);
        mParamters.put(Parameter.TEXT_RELATIVE_INDENT, 2.0F);
        mParamters.put(Parameter.BLOCK_RELATIVE_MARGIN, new Margin(0F, 0F, 0F, 0F));
        mParamters.put(Parameter.TEXT_ALIGN, PositionType.NORMAL);
        mParamters.put(Parameter.BODY_RELATIVE_MARGIN, new Margin(0F, 0F, 0F, 0F));
    }

    @Override
    public Object getParameter(Parameter param) {
        return mParamters.get(param);
    }

    @Override
    public LayoutContext setParameter(Parameter param, Object value) {
        mParamters.put(param, value);
        return this;
    }
}

/*
 * Child context that layers its own overrides over a parent context. Reads fall back to the parent
 * for any key not set here, so a chain of these resolves to the nearest setting.
 */
package com.neusoft.html.context;

import java.util.Map;
import java.util.TreeMap;

public class StyleAttributeLayoutContext implements LayoutContext {

    private LayoutContext parentLayoutContext;
    private Map mParamters;

    public StyleAttributeLayoutContext(LayoutContext parentLayoutContext) {
        super();
        this.parentLayoutContext = parentLayoutContext;
        this.mParamters = new TreeMap();
    }

    @Override
    public Object getParameter(Parameter param) {
        Object value = mParamters.get(param);
        // A key stored with a null value looks the same as a missing key and falls through to the
        // parent; the parent must not be null.
        return value == null ? parentLayoutContext.getParameter(param) : value;
    }

    @Override
    public LayoutContext setParameter(Parameter param, Object value) {
        mParamters.put(param, value);
        return this;
    }
}

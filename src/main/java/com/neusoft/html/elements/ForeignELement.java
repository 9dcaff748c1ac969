/*
 * Fallback element that the factory builds for any tag name with no registered class. It is always
 * laid out as a block and passes the parent context through without storing it.
 */
package com.neusoft.html.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

public class ForeignELement extends AbsHtmlElement {

    /**
     * Also the key that elementFromName falls back to for unregistered tag names.
     */
    public static final String ELEMENT = "foreign";

    public ForeignELement(Tag tag, String baseUri) {
        super(tag, baseUri);
    }

    public ForeignELement(Tag tag, String baseUri, Attributes attributes) {
        super(tag, baseUri, attributes);
    }

    @Override
    public LayoutContext applyStyleAttributes(LayoutContext parentContext) {
        // mLayoutContext is not assigned here, so getLayoutContext keeps whatever value it held
        // before.
        return parentContext;
    }

    @Override
    public boolean isBlockLayoutNode() {
        return true;
    }
}

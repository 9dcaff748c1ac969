/*
 * Paragraph subclass of HtmlP that carries two boolean flags, set through setFromParaHead and
 * setToParaEnd. It passes the parent layout context through without storing it.
 */
package com.neusoft.html.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.presentation.HtmlP;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

/**
 * 一个段落
 */
public class Paragraph extends HtmlP {

    private boolean mIsFromParaHead;
    private boolean mIsToParaEnd;

    public Paragraph(Tag tag, String baseUri) {
        super(tag, baseUri);
    }

    public Paragraph(Tag tag, String baseUri, Attributes attributes) {
        super(tag, baseUri, attributes);
    }

    @Override
    public LayoutContext applyStyleAttributes(LayoutContext parentContext) {
        // The parent is returned as-is and mLayoutContext is not assigned here, so the element's
        // stored context keeps whatever value it held before.
        return parentContext;
    }

    public void setFromParaHead(boolean extract) {
        mIsFromParaHead = extract;
    }

    public void setToParaEnd(boolean extract) {
        mIsToParaEnd = extract;
    }
}

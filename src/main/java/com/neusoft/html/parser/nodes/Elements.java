package com.neusoft.html.parser.nodes;

import java.util.ArrayList;

/**
 * The element children of an element, in document order.
 */
public class Elements extends ArrayList<Element> {

    public Element first() {
        return isEmpty() ? null : get(0);
    }

    public Element last() {
        return isEmpty() ? null : get(size() - 1);
    }
}

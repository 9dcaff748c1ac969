/*
 * A parsed element keeps its tag and its attribute map; children filters childNodes down to
 * elements, and attr reads or writes attributes by key.
 */
package com.neusoft.html.parser.nodes;

import com.neusoft.html.parser.tree.Tag;

/**
 * An element with its tag and attributes. attr returns null for an absent attribute.
 */
public class Element extends Node {
    protected Tag tag;
    protected Attributes attributes;

    protected Element() {
        attributes = new Attributes();
    }

    public Element(Tag tag, String baseUri, Attributes attributes) {
        super(baseUri);
        this.tag = tag;
        this.attributes = attributes;
    }

    /**
     * Builds a new Elements list on each call, so changing the result leaves childNodes as it is.
     */
    public Elements children() {
        Elements elements = new Elements();
        for (Node node : childNodes) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    public String attr(String key) {
        return attributes.get(key);
    }

    /**
     * Returns this so calls can chain; a key already present gets the new value.
     */
    public Element attr(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public boolean isBlock() {
        return tag.isBlock();
    }
}

package com.neusoft.html.parser.nodes;

import com.neusoft.html.parser.tree.Tag;

/**
 * The root of a parsed document; its first child element is html.
 */
public class Document extends Element {

    public Document(String baseUri) {
        super(new Tag("#root", false), baseUri, new Attributes());
    }
}

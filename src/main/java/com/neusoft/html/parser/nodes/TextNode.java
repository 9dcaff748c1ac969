package com.neusoft.html.parser.nodes;

/**
 * Text as it stands in the document, entities decoded and whitespace kept.
 */
public class TextNode extends Node {
    protected String text;

    public TextNode(String text, String baseUri) {
        super(baseUri);
        this.text = text;
    }

    public String text() {
        return text;
    }
}

/*
 * Keeps an HTML comment's text alongside the base URI it came with.
 */
package com.neusoft.html.parser.nodes;

public class Comment extends Node {
    protected String data;

    public Comment(String data, String baseUri) {
        super(baseUri);
        this.data = data;
    }
}

/*
 * A comment node for annotations; its constructor passes data and base URI to Comment.
 */
package com.neusoft.html.elements.content.semantic;

import com.neusoft.html.parser.nodes.Comment;

public class Annotation extends Comment {
    public Annotation(String data, String baseUri) {
        super(data, baseUri);
    }
}

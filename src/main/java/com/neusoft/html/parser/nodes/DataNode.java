package com.neusoft.html.parser.nodes;

/**
 * The content of a script or style element.
 */
public class DataNode extends Node {
    protected String data;

    public DataNode(String data, String baseUri) {
        super(baseUri);
        this.data = data;
    }
}

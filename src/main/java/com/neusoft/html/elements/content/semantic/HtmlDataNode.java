package com.neusoft.html.elements.content.semantic;

import com.neusoft.html.parser.nodes.DataNode;

/**
 * Script or style content; data and baseUri go straight to DataNode.
 */
public class HtmlDataNode extends DataNode {
    public HtmlDataNode(String data, String baseUri) {
        super(data, baseUri);
    }
}

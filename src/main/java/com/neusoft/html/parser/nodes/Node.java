package com.neusoft.html.parser.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the parsed document tree. Nodes keep identity equality, so they can key maps.
 */
public abstract class Node {
    protected Node parentNode;
    protected List<Node> childNodes = new ArrayList<Node>();
    protected String baseUri;

    protected Node() {
    }

    protected Node(String baseUri) {
        this.baseUri = baseUri;
    }

    public Node parent() {
        return parentNode;
    }

    public List<Node> childNodes() {
        return childNodes;
    }

    public void appendChild(Node child) {
        child.parentNode = this;
        childNodes.add(child);
    }

    /**
     * Drops the child nodes; the node is not used afterwards.
     */
    public void clear() {
        childNodes.clear();
    }
}

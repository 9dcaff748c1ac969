/*
 * Builds this library's node tree from HTML text. jsoup parses the input, then its tree is copied
 * depth first: each jsoup element, text, data or comment node becomes a node made by
 * HtmlElementFactory, is appended to its new parent, and only then has its own children copied.
 * Nodes of any other kind are dropped together with everything below them.
 */
package com.neusoft.html.parser.tree;

import com.neusoft.html.elements.HtmlElementFactory;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Document;
import com.neusoft.html.parser.nodes.Node;

/**
 * HTML parser. jsoup tokenises the input and builds its tree; that tree is then walked parent
 * before children, and every node is made through HtmlElementFactory, so the factory's observer
 * sees each node as it is created.
 */
public class Parser {

    public static Parser htmlParser() {
        return new Parser();
    }

    public Document parseInput(String html, String baseUri) {
        Document document = new Document(baseUri);
        // The jsoup document node itself is not copied; its children go straight under the new
        // Document, whose tag is #root.
        appendChildren(document, org.jsoup.parser.Parser.htmlParser().parseInput(html, baseUri), baseUri);
        return document;
    }

    private void appendChildren(Node parent, org.jsoup.nodes.Node source, String baseUri) {
        for (org.jsoup.nodes.Node child : source.childNodes()) {
            Node node = null;
            if (child instanceof org.jsoup.nodes.Element) {
                org.jsoup.nodes.Element element = (org.jsoup.nodes.Element) child;
                Attributes attributes = new Attributes();
                // Attributes keep jsoup's order, since Attributes is a LinkedHashMap.
                for (org.jsoup.nodes.Attribute attribute : element.attributes()) {
                    attributes.put(attribute.getKey(), attribute.getValue());
                }
                // Whether the tag is a block comes from jsoup's own tag table.
                node = HtmlElementFactory.elementFromName(
                        new Tag(element.normalName(), element.tag().isBlock()), baseUri, attributes);
            } else if (child instanceof org.jsoup.nodes.TextNode) {
                node = HtmlElementFactory.createTextNode(baseUri,
                        ((org.jsoup.nodes.TextNode) child).getWholeText());
            } else if (child instanceof org.jsoup.nodes.DataNode) {
                node = HtmlElementFactory.createDataNode(baseUri,
                        ((org.jsoup.nodes.DataNode) child).getWholeData());
            } else if (child instanceof org.jsoup.nodes.Comment) {
                node = HtmlElementFactory.createComment(baseUri,
                        ((org.jsoup.nodes.Comment) child).getData());
            }
            if (node != null) {
                parent.appendChild(node);
                appendChildren(node, child, baseUri);
            }
        }
    }
}

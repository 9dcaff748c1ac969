/*
 * Callbacks that HtmlElementFactory fires as it creates nodes. Each created element goes to
 * exactly one of the element handlers, chosen by type or by block tag, and each text node goes to
 * handleTextNode.
 */
package com.neusoft.html.elements;

import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.parser.nodes.Node;

public interface ElementObserver {

    void handleBlock(Node node);

    void handleBody(HtmlBody htmlBody);

    void handleHead(HtmlHead htmlHead);

    void handleHtmlImg(HtmlImg htmlImg);

    void handleOtherElement(Node node);

    void handleTextNode(HtmlTextNode htmlTextNode);
}

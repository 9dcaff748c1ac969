/*
 * The head element as a layout element; its tag, base URI and attributes pass unchanged to
 * AbsHtmlElement.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

public class HtmlHead extends AbsHtmlElement {
	public static final String ELEMENT = "head";

	public HtmlHead(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}
}

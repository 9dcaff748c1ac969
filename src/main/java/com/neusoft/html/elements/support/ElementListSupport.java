package com.neusoft.html.elements.support;

import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.parser.nodes.Node;

import java.util.ArrayList;
import java.util.List;

public class ElementListSupport {

	/**
	 * The element's child nodes that can be laid out, in document order; comments and script or
	 * style data are left out.
	 */
	public static List a(AbsHtmlElement element) {
		List children = new ArrayList();
		for (Node node : element.childNodes()) {
			if (node instanceof LayoutableNode) {
				children.add(node);
			}
		}
		return children;
	}
}

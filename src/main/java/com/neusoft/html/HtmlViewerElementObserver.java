/*
 * Receives element callbacks while the parser builds nodes, and adds the length of each text node
 * and image inside the body to the viewer's mContentLength, storing each length on its node.
 * handleBody starts counting by setting mIsInBody.
 */
package com.neusoft.html;

import com.neusoft.html.elements.ElementObserver;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.parser.nodes.Node;

/**
 * Html节点解析回调，统计body内内容长度
 */
class HtmlViewerElementObserver implements ElementObserver {
	final HtmlViewer viewer;

	HtmlViewerElementObserver(HtmlViewer htmlViewer) {
		viewer = htmlViewer;
	}

	public void handleBlock(Node parent) {
	}

	public void handleBody(HtmlBody node) {
		viewer.mIsInBody = true;
	}

	public void handleHead(HtmlHead node) {

	}

	public void handleHtmlImg(HtmlImg img) {
		// Images are counted only while an HtmlViewerObserver is registered.
		if (viewer.mIsInBody && (viewer.mObserver != null) && (img != null)) {
			viewer.mObserver.a(img);
			int length = HtmlViewer.caculateImgLength(img);
			img.setContentLength(length);
			viewer.mContentLength += length;
		}
	}

	public void handleOtherElement(Node node) {

	}

	public void handleTextNode(HtmlTextNode textNode) {
		if (viewer.mIsInBody && (textNode != null)) {
			int length = textNode.text().length();
			textNode.setContentLength(length);
			viewer.mContentLength += length;
		}
	}

}

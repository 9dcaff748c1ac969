/*
 * Forwards HtmlViewer callbacks to the provider's image loader. Each reported img is queued and
 * state 2 starts processing of the queue. The page entry callback and all other states are
 * ignored.
 */
package com.obletec.bplusc.reader.book;

import com.neusoft.html.HtmlViewerObserver;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.layout.nodes.PageEntry;

class ViewerObserverAdapter implements HtmlViewerObserver {
	final PageDataProvider owner;
	ViewerObserverAdapter(PageDataProvider pageDataProvider) {
		owner = pageDataProvider;
	}

	@Override
	public void a(PageEntry pageEntry) {
		
	}

	@Override
	public void a(int state) {
		switch (state) {
		default:
			break;
		case 2:
			owner.imageLoader.processPendingImages();
			break;
		}
	}

	@Override
	public void a(HtmlImg img) {
		owner.imageLoader.registerImage(img);
	}
}

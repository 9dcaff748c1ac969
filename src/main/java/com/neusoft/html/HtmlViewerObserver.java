package com.neusoft.html;

import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.layout.nodes.PageEntry;

/**
 * Callbacks from the page viewer: load progress (HtmlViewer.PROCESS_*), each image found while
 * parsing, and each page laid out by preLayoutTest.
 */
public interface HtmlViewerObserver {
    void a(int state);
    void a(HtmlImg image);
    void a(PageEntry pageEntroy);
}

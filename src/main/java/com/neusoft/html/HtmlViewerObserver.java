package com.neusoft.html;

import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.layout.nodes.PageEntry;

/**
 * Callbacks from the page viewer for page index changes, image taps and loaded pages.
 */
public interface HtmlViewerObserver {
    void onPageIndexChanged(int index);
    void onImageClick(HtmlImg image);
    void onPageLoaded(PageEntry pageEntroy);
}

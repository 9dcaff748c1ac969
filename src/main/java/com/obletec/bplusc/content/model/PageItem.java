package com.obletec.bplusc.content.model;

/**
 * A part of a page: the index of its content in the chapter's contents.
 */
public class PageItem {
    public int contentIndex;

    public PageItem(int contentIndex) {
        this.contentIndex = contentIndex;
    }
}

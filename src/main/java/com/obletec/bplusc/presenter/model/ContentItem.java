package com.obletec.bplusc.presenter.model;

/**
 * One entry of a book page's content section, such as a review or an excerpt.
 */
public class ContentItem {
    private final String content;

    public ContentItem(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}

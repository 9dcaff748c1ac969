package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

/**
 * A named section of a book page (reviews, excerpts...) and its entries.
 */
public class ContentSection {
    private final String name;
    private final ArrayList<ContentItem> items = new ArrayList<ContentItem>();

    public ContentSection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ContentItem> getItems() {
        return items;
    }
}

package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * A bookmark kept for a book: where its reader stopped, and its covers.
 */
public class BookRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public String contentId;
    public String contentName;
    public String contentType;
    public String author;
    public String chapterId;
    public String chapterName;
    public int position;
    public String progress;
    public String imageUrl;
    public String smallImageUrl;
    public long updateTime;
}

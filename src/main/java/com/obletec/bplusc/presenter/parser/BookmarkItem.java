package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;

/**
 * A bookmark or reading position: a content, its chapter and the offset in it.
 */
public class BookmarkItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String bookmarkId;
    public String contentId;
    /** The content's name, author and type, where the reply names them. */
    public String contentName;
    public String authorName;
    public String contentType;
    public String chapterId;
    public int position;

    public String getBookmarkId() {
        return bookmarkId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getPosition() {
        return position;
    }
}

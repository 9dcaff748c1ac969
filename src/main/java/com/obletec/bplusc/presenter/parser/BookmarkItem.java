package com.obletec.bplusc.presenter.parser;

import java.io.Serializable;

/**
 * A reading position: a content, its chapter and the offset in it.
 */
public class BookmarkItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String contentId;
    public String chapterId;
    public int position;
}

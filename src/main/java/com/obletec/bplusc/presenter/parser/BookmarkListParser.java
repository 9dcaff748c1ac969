/*
 * Collects bookmarks from any reply through one shared instance that keeps no state. For each
 * Response element and each of its child replies, it reads the Bookmark children of the first
 * BookmarkList into BookmarkItems in reply order. Replies without such a list add nothing.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;

import java.util.ArrayList;

/**
 * Reads the BookmarkList of a bookmark reply, whatever the reply's name.
 */
public class BookmarkListParser {
    private static final BookmarkListParser instance = new BookmarkListParser();

    public static BookmarkListParser getInstance() {
        return instance;
    }

    public ArrayList<BookmarkItem> parse(ResponseData data) {
        ArrayList<BookmarkItem> list = new ArrayList<BookmarkItem>();
        for (ResponseElement response : data.getElements("Response")) {
            for (ResponseElement rsp : response.getChildren()) {
                ArrayList<ResponseElement> marks = rsp.getChildren("BookmarkList");
                // Only the first BookmarkList of a reply is read; a reply lacking one, or lacking
                // Bookmark children in it, is skipped.
                if (marks == null || marks.get(0).getChildren("Bookmark") == null) {
                    continue;
                }
                for (ResponseElement mark : marks.get(0).getChildren("Bookmark")) {
                    BookmarkItem item = new BookmarkItem();
                    item.bookmarkId = ContentDocParser.text(mark, "bookmarkId");
                    item.contentId = ContentDocParser.text(mark, "contentId");
                    item.chapterId = ContentDocParser.text(mark, "chapterId");
                    item.contentName = ContentDocParser.text(mark, "contentName");
                    item.authorName = ContentDocParser.text(mark, "authorName");
                    item.contentType = ContentDocParser.text(mark, "contentType");
                    String position = ContentDocParser.text(mark, "position");
                    // A missing position reads as 0. The text is trimmed, so " 42 " gives 42, and
                    // non-numeric text throws NumberFormatException out of parse.
                    item.position = position == null ? 0 : Integer.parseInt(position.trim());
                    list.add(item);
                }
            }
        }
        // The list is created up front, so a reply with no bookmarks gives an empty list rather
        // than null.
        return list;
    }
}

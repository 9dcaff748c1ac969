package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.database.model.BookItemList;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.obletec.bplusc.presenter.parser.BookmarkListParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Reads the bookmarks of a bookmark reply into shelf records.
 */
public class BookmarkRequest {
    private final BookItemList bookmarks = new BookItemList();

    /**
     * The reply is read here, so the caller may clear it right after. A GetNewBookmark read needs
     * no request id, context or handler.
     */
    public BookmarkRequest(int requestId, ResponseData response, BookmarkRequestType type,
            Context context, Handler handler) {
        if (type == BookmarkRequestType.GetNewBookmark) {
            for (BookmarkItem item : BookmarkListParser.getInstance().parse(response)) {
                BookRecord record = new BookRecord();
                record.contentId = item.contentId;
                record.contentName = item.contentName;
                record.author = item.authorName;
                record.contentType = item.contentType;
                record.chapterId = item.chapterId;
                record.position = item.position;
                bookmarks.add(record);
            }
        }
    }

    public BookItemList parseBookmarks() {
        return bookmarks;
    }
}

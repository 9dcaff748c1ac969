/*
 * Bookmark-sync request that flattens its list parameter into one form string.
 */
package com.obletec.bplusc.presenter.nativerequest;

import com.obletec.bplusc.presenter.parser.BookmarkItem;

import java.util.List;
import java.util.Map;

/**
 * Sends "bookmarkList" as contentId,chapterId,position entries joined by ';'.
 */
public class syncBookmark extends NativeRequest {
    private static final long serialVersionUID = 1L;

    @Override
    public Map<String, String> getFormParams() {
        Map<String, String> form = super.getFormParams();
        // The superclass form drops lists, since it keeps only strings, numbers and booleans, so
        // bookmarkList appears in the form only through this branch.
        if (params.get("bookmarkList") instanceof List) {
            StringBuilder list = new StringBuilder();
            for (Object item : (List) params.get("bookmarkList")) {
                BookmarkItem bookmark = (BookmarkItem) item;
                // The separator goes before every entry but the first: bookmarks (c1, ch1, 10) and
                // (c2, ch2, 0) give "c1,ch1,10;c2,ch2,0". Each element must be a BookmarkItem, or
                // the cast throws ClassCastException.
                list.append(list.length() == 0 ? "" : ";").append(bookmark.contentId).append(',')
                        .append(bookmark.chapterId).append(',').append(bookmark.position);
            }
            form.put("bookmarkList", list.toString());
        }
        return form;
    }
}

package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.ContentBookmarkPresenter;
import com.obletec.bplusc.presenter.parser.BookmarkListParser;
import com.obletec.bplusc.presenter.xml.ResponseData;

import java.util.ArrayList;

/**
 * A content's bookmarks kept on the server. It asks for them when made and on refresh; the reply
 * (what=68) goes to the handler, which hands it back to parseBookmarks.
 */
public class RecentReadManager {
    private final String contentId;
    private final ContentBookmarkPresenter presenter;
    private int totalCount;

    public RecentReadManager(Context context, String contentId, Handler handler) {
        this.contentId = contentId;
        presenter = new ContentBookmarkPresenter(context, handler);
        refresh();
    }

    public void refresh() {
        Bundle params = new Bundle();
        params.putString("contentId", contentId);
        presenter.sendRequest(params);
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * @return the bookmarks, or null when there are none
     */
    public ArrayList parseBookmarks(ResponseData data) {
        ArrayList items = data == null ? new ArrayList() : BookmarkListParser.getInstance().parse(data);
        totalCount = items.size();
        return items.isEmpty() ? null : items;
    }
}

package com.obletec.bplusc.reader;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * Hands the chapter list's replies (chapters, bookmarks, notes, note deletion) to the list.
 */
class ChapterListHandler extends Handler {
    final ChapterListView listView;

    ChapterListHandler(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void handleMessage(Message msg) {
        listView.onDataResponse(String.valueOf(msg.arg1), msg.what, (ResponseData) msg.obj);
    }
}

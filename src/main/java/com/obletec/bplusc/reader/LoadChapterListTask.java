/*
 * Login-gated step that loads one page of notes for the chapter list view. It uses a
 * ChapterListLoader that is created on first use and shows the progress indicator before the load
 * starts.
 */
package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.reader.recentlyread.ChapterListLoader;
import com.obletec.bplusc.util.Logger;

class LoadChapterListTask extends LoginTask {
    final ChapterListView listView;

    LoadChapterListTask(ChapterListView listView) {
        this.listView = listView;
    }

    @Override
    public void execute() {
        if (listView.noteStore == null) {
            listView.noteStore = new ChapterListLoader(listView.context, listView.contentId, listView.handler);
        }
        Bundle params = new Bundle();
        params.putString("contentId", listView.contentId);
        // entries are requested 20 per page
        if (listView.totalNoteCount <= 20) {
            params.putInt("start", 1);
            listView.notePageIndex = 1;
        } else {
            params.putInt("start", (listView.notePageIndex - 1) * 20 + 1);
        }
        Logger.debug("zc", "chapterlistview...1631....start=" + params.getInt("start"));
        params.putInt("count", 20);
        listView.showProgress();
        listView.noteStore.load(params);
    }
}

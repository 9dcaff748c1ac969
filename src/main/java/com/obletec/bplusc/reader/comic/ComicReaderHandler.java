package com.obletec.bplusc.reader.comic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The reader's own messages: 1 redraws the page, 2 and 3 show and hide the loading overlay, 4
 * takes in a page file that has just arrived.
 */
class ComicReaderHandler extends Handler {
    final ComicReader reader;

    ComicReaderHandler(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (reader.comicView == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                reader.comicView.invalidate();
                break;
            case 2:
                if (reader.loadingIndicator != null) {
                    reader.loadingIndicator.show();
                }
                break;
            case 3:
                if (reader.loadingIndicator != null) {
                    reader.loadingIndicator.setVisibility(View.GONE);
                }
                break;
            case 4:
                reader.comicView.refresh(true);
                // An online chapter is read, from the page it was left on, once that page is in.
                if (!reader.initialized && reader.comicView.getPageCount() > reader.chapterNum) {
                    reader.comicView.gotoPage(reader.chapterNum);
                    reader.initialized = true;
                }
                reader.updateComicControlPanelDisplayedText();
                break;
            default:
                break;
        }
    }
}

package com.obletec.bplusc.reader.book;

import com.neusoft.html.HtmlViewer;
import com.norsavio.client.R;
import com.obletec.bplusc.content.Chapter;
import com.obletec.bplusc.content.ContentSource;
import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.content.model.Page;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * A book read from its downloaded file (the reader opened not online): the file's ContentSource,
 * handed to the page provider (and through it to the image loader) and to the reader's chapter list,
 * whose chapters come from the file. A chapter's pages load in the background, their contents
 * decrypted with the book's key; the chapter is laid out once its pages are in, or the reader's
 * error is shown (2 no key, 8 not decrypted, 102 missing).
 */
final class DownloadedBook implements PageLoadCallback {
    private final BookReader reader;
    final ContentSource source;
    private StringBuilder text;
    int chapterIndex;

    DownloadedBook(BookReader reader) {
        this.reader = reader;
        source = reader.openSource(this);
        reader.provider = new PageDataProvider((HtmlViewer) reader.pageView.getLayoutLibrary(),
                reader);
        reader.provider.setSource(PageSourceType.OFFLINE, source);
        reader.chapterList.setChapterListCallback(source);
    }

    /**
     * Loads a chapter from the file (null or unknown: the first).
     */
    void openChapter(String chapterId) {
        int index = 0;
        for (int i = 0; i < source.getChapterCount(); i++) {
            if (source.getChapter(i).id.equals(chapterId)) {
                index = i;
            }
        }
        if (source.getChapterCount() == 0) {
            showError(102);
            return;
        }
        Chapter chapter = source.getChapter(index);
        chapter.load();
        if (chapter.pages.isEmpty()) {
            showError(102);
            return;
        }
        text = new StringBuilder();
        reader.flipLocked = true;
        source.loadPage(((Page) chapter.pages.get(0)).id, index);
    }

    @Override
    public void notifyError(int errorCode, int index, String pageId) {
        // The outcome, with the reader's error, comes to notifyLoaded.
    }

    @Override
    public void notifyLoaded(Page page, int resultCode, int index, String pageId) {
        if (resultCode != 0 || page.data == null) {
            reader.flipLocked = false;
            showError(resultCode == 0 ? 9 : resultCode);
            return;
        }
        text.append(new String(page.data));
        Chapter chapter = source.getChapter(index);
        int next = chapter.pages.indexOf(page) + 1;
        if (next < chapter.pages.size()) {
            source.loadPage(((Page) chapter.pages.get(next)).id, index);
            return;
        }
        reader.flipLocked = false;
        chapterIndex = index;
        ChapterItem item = new ChapterItem();
        item.chapterId = chapter.id;
        item.chapterName = chapter.name;
        item.prevChapterId = index > 0 ? source.getChapter(index - 1).id : null;
        item.nextChapterId = index + 1 < source.getChapterCount()
                ? source.getChapter(index + 1).id : null;
        reader.layOutChapter(item, text.toString(), chapter.id + "/");
        reader.openPendingOffset();
    }

    private void showError(int code) {
        ErrorMessages.showMessage(reader.getString(R.string.reader_offline_error, code), reader);
    }

    void close() {
        source.close();
    }
}

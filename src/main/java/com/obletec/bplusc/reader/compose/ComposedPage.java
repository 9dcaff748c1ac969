package com.obletec.bplusc.reader.compose;

import com.neusoft.html.layout.nodes.PageEntry;

/**
 * One laid-out page of a chapter: the engine's page entry and where it lies. Offsets in data
 * count from the start of the chapter's laid-out text, offsets in chapter from the start of the
 * book's data (see PageDataProvider). The reader sets the page's place in the chapter
 * (pageIndex of pageCount) for the percent read.
 */
public class ComposedPage {
    public int startInData;
    public int endInData;

    private String contentId;
    private String chapterId;
    private String chapterName;
    private int startInChapter;
    private int endInChapter;
    private int dataEnd;
    private int markOffset;
    private int pageIndex;
    private int pageCount;
    private PageEntry pageEntry;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setStartInChapter(int offset) {
        startInChapter = offset;
    }

    public int getStartInChapter() {
        return startInChapter;
    }

    public void setEndInChapter(int offset) {
        endInChapter = offset;
    }

    public int getEndInChapter() {
        return endInChapter;
    }

    /**
     * Where the chapter's data at hand ends.
     */
    public void setDataEnd(int offset) {
        dataEnd = offset;
    }

    /**
     * The offset a bookmark of this page keeps.
     */
    public void setMarkOffset(int offset) {
        markOffset = offset;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageCount(int count) {
        pageCount = count;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageEntry(PageEntry entry) {
        pageEntry = entry;
    }

    /**
     * The engine's page entry, which the panel draws.
     */
    public Object getPageData() {
        return pageEntry;
    }

    /**
     * The place of the page after this one in the chapter's data, or null when this page ends
     * the data.
     */
    public ComposedPage getNextPage() {
        if (endInChapter >= dataEnd) {
            return null;
        }
        ComposedPage next = new ComposedPage();
        next.contentId = contentId;
        next.chapterId = chapterId;
        next.startInData = endInData;
        next.startInChapter = endInChapter;
        next.dataEnd = dataEnd;
        return next;
    }

    /**
     * The place of the page before this one, or null when this page starts the chapter.
     */
    public ComposedPage getPrevPage() {
        if (startInData <= 0) {
            return null;
        }
        ComposedPage prev = new ComposedPage();
        prev.contentId = contentId;
        prev.chapterId = chapterId;
        prev.endInData = startInData;
        prev.endInChapter = startInChapter;
        prev.dataEnd = dataEnd;
        return prev;
    }

    /**
     * Lets go of the page entry; the page keeps its place.
     */
    public void recycle() {
        pageEntry = null;
    }
}

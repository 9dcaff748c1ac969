package com.obletec.bplusc.presenter.model;

/**
 * The data of a book that the page provider lays out: its chapters' places in the data (offset
 * and length by chapter index) and the text of the chapter at hand. A chapter read online is the
 * whole data: one chapter at offset 0.
 */
public class ChapterData {
    private final String contentId;
    private final String chapterId;
    private final String chapterName;
    private final String content;
    private String imageFolder = "";
    private int[] chapterOffsets;
    private int[] dataLengths;
    private int dataEndLimit;

    /**
     * One chapter read online.
     */
    public ChapterData(String contentId, String chapterId, String chapterName, String content) {
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.content = content == null ? "" : content;
        chapterOffsets = new int[] {0};
        dataLengths = new int[] {this.content.length()};
        dataEndLimit = this.content.length();
    }

    public String getContentId() {
        return contentId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    /**
     * The chapter's HTML.
     */
    public String getContent() {
        return content;
    }

    /**
     * The folder under the image directory where the chapter's images go, ending with a
     * separator; empty for a chapter read online.
     */
    public String getImageFolder() {
        return imageFolder;
    }

    public int getChapterCount() {
        return chapterOffsets.length;
    }

    public int getChapterOffset(int index) {
        return chapterOffsets[index];
    }

    public int getDataLength(int index) {
        return dataLengths[index];
    }

    /**
     * Where the data at hand ends.
     */
    public int getDataEndLimit() {
        return dataEndLimit;
    }
}

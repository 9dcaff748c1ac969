/*
 * Describes one chapter with public fields that callers set directly, plus getters and a few
 * setters. ChapterListCache fills only id, name and status; the other fields carry where to read
 * or play the chapter and its neighbours' details. It is Serializable, and AbstractInfo extends it
 * with an intro.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One chapter: a row of a chapter list, or the chapter information a reader gets for the chapter
 * it opens (where to read or play it, and its neighbours).
 */
public class ChapterItem implements Serializable {
    /**
     * Java serialization compares this value, so changing it stops previously serialized chapters
     * from being read back.
     */
    private static final long serialVersionUID = 1L;

    public String chapterId;
    public String chapterName;
    public String contentId;
    /**
     * ChapterListCache fills this from the chapter's type element.
     */
    public int status;
    public String playUrl;
    public String description;
    public String path;
    public String fileFormat;
    public String resourceType;
    public String audition;
    public String special;
    public String duration;
    /**
     * The prev and next fields describe the chapters before and after this one: id, name, charge
     * mode and fee type, with prices further down.
     */
    public String prevChapterId;
    public String prevChapterName;
    public String prevChargeMode;
    public String prevFeeType;
    public String nextChapterId;
    public String nextChapterName;
    public String nextChargeMode;
    public String nextFeeType;
    /**
     * 1-based place of the chapter in its content.
     */
    public int orderNum;
    /**
     * These two prices have no getters and are read as fields.
     */
    public String prevPrice;
    public String nextPrice;

    public String getChapterId() { return chapterId; }
    public void setChapterId(String chapterId) { this.chapterId = chapterId; }
    public String getChapterName() { return chapterName; }
    public void setChapterName(String chapterName) { this.chapterName = chapterName; }
    public String getContentId() { return contentId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getPlayUrl() { return playUrl; }
    public String getDescription() { return description; }
    public String getPath() { return path; }
    public String getFileFormat() { return fileFormat; }
    public String getResourceType() { return resourceType; }
    public String getAudition() { return audition; }
    public String getSpecial() { return special; }
    public String getDuration() { return duration; }
    public String getPrevChapterId() { return prevChapterId; }
    public String getPrevChapterName() { return prevChapterName; }
    /**
     * Among the prev and next fields, only the neighbour names have setters; the rest are assigned
     * directly.
     */
    public void setPrevChapterName(String name) { prevChapterName = name; }
    public String getPrevChargeMode() { return prevChargeMode; }
    public String getPrevFeeType() { return prevFeeType; }
    public String getNextChapterId() { return nextChapterId; }
    public String getNextChapterName() { return nextChapterName; }
    public void setNextChapterName(String name) { nextChapterName = name; }
    public String getNextChargeMode() { return nextChargeMode; }
    public String getNextFeeType() { return nextFeeType; }
}

package com.obletec.bplusc.bookdata.record;

/**
 * A chapter of a book read offline, as its ContentSource lists it: the chapter and the volume it
 * belongs to.
 */
public class ChapterRecord {
    public String chapterId;
    public String chapterName;
    public String volumeId;
    public String volumeName;
}

package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

/**
 * One page of a content's chapter list, in volumes, with the content's introduction, its cover
 * and its chapter count.
 */
public class ChapterGroupHolder {
    private int totalCount;
    private final ArrayList<ChapterGroup> groups = new ArrayList<ChapterGroup>();
    private AbstractInfo abstractInfo;
    private String bigLogoUrl;

    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public void addGroup(ChapterGroup group) { groups.add(group); }
    public ArrayList<ChapterGroup> getGroups() { return groups; }
    public AbstractInfo getAbstractInfo() { return abstractInfo; }
    public void setAbstractInfo(AbstractInfo abstractInfo) { this.abstractInfo = abstractInfo; }
    public String getBigLogoUrl() { return bigLogoUrl; }
    public void setBigLogoUrl(String bigLogoUrl) { this.bigLogoUrl = bigLogoUrl; }
    public void setChapterCount(int count) { totalCount = count; }
    /** Takes the volumes of a book's chapters as they came with the book. */
    public void setChapterData(ArrayList<ChapterGroup> data) { groups.clear(); groups.addAll(data); }
    public ArrayList<ChapterGroup> getChapterGroups() { return groups; }
}

/*
 * Holds one volume's name and its chapters in insertion order; getChapters returns the live list,
 * so changes made through it alter the group.
 */
package com.obletec.bplusc.presenter.model;

import java.util.ArrayList;

/**
 * The chapters of one volume.
 */
public class ChapterGroup {
    private String name;
    private final ArrayList<ChapterItem> chapters = new ArrayList<ChapterItem>();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void addChapter(ChapterItem chapter) { chapters.add(chapter); }
    public ArrayList<ChapterItem> getChapters() { return chapters; }
}

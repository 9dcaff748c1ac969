package com.obletec.bplusc.content;

import java.util.Vector;

/**
 * A chapter of a book read offline. Its pages and stored contents are read from its source the
 * first time they are needed (load).
 */
public class Chapter {
    public final String id;
    public final String name;
    public final String volumeId;
    public final String volumeName;

    /** The chapter's pages (model.Page) in reading order, once loaded. */
    public final Vector pages = new Vector();
    /** The chapter's stored contents (model.Content) by content index, once loaded; null where one is unreadable. */
    final Vector contents = new Vector();

    /** Where the source keeps the chapter's table. */
    final long tableOffset;
    final int tableLength;

    private final ContentSource source;
    private boolean loaded;

    Chapter(ContentSource source, String id, String name, String volumeId, String volumeName,
            long tableOffset, int tableLength) {
        this.source = source;
        this.id = id;
        this.name = name;
        this.volumeId = volumeId;
        this.volumeName = volumeName;
        this.tableOffset = tableOffset;
        this.tableLength = tableLength;
    }

    public synchronized void load() {
        if (!loaded) {
            loaded = true;
            source.loadChapter(this);
        }
    }
}

/*
 * Carries one download row and its parts between DownloadDao and its callers, along with fields
 * that are never stored (path, logo, recordId, speed and the selection flags). For equals and
 * hashCode, its identity is the row id together with contentId and chapterId. clone is shallow, so
 * a clone shares its parts list with the original.
 */
package com.obletec.bplusc.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A download or book on the shelf: one row of the table download, with its parts.
 */
public class DownloadData implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int recordId;
    public String bookId;
    public String catalogId;
    public String catalogName;
    public String contentId;
    public String chapterId;
    public String chapterName;
    public String firstItemId;
    public String contentType;
    public String contentName;
    public String name;
    public String title;
    public String author;
    public String category;
    public String description;
    public String url;
    public String filePath;
    public String path;
    public String imageUrl;
    public String logo;
    public String progress;
    public int position;
    /** identifier, taskKey and groupKey name the download's row: its id, as text. */
    public String identifier;
    public String taskKey;
    public String groupKey;
    public String bookType;
    public String resourceType;
    public String chargeMode;
    public String fileFormat;
    public int blockId;
    public int chapterCount;
    /** State of the download, a DownloadState ordinal. */
    public int state;
    public int totalSize;
    public String totalBytes;
    public int downloadedSize;
    public double speed;
    public long finishTime;
    public long downloadTime;
    public boolean isSelected;
    public boolean isValid = true;
    public boolean selectable = true;
    /** The parts of the download. */
    public List<DownloadEntry> fascicles = new ArrayList<DownloadEntry>();
    /**
     * entries and fascicleList start as the same list object as fascicles; assigning a new list to
     * one field leaves the other two unchanged.
     */
    public List<DownloadEntry> entries = fascicles;
    public List<DownloadEntry> fascicleList = fascicles;

    @Override
    public DownloadData clone() throws CloneNotSupportedException {
        // Object.clone copies the fields as they are, so the clone's three list fields point to
        // the original's list.
        return (DownloadData) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownloadData)) {
            return false;
        }
        DownloadData other = (DownloadData) o;
        // chapterId counts here but not in hashCode; equal objects still hash alike because their
        // id and contentId match.
        return id == other.id && eq(contentId, other.contentId) && eq(chapterId, other.chapterId);
    }

    @Override
    public int hashCode() {
        // Example: id 3 and contentId "a" give 3 * 31 + 97 = 190; a null contentId adds 0.
        return id * 31 + (contentId == null ? 0 : contentId.hashCode());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

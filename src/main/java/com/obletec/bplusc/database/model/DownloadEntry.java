package com.obletec.bplusc.database.model;

import java.io.Serializable;

/**
 * One part (fascicle) of a download: a chapter or volume file of a book.
 */
public class DownloadEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    /** Row id of the download this part belongs to. */
    public int downloadId;
    public String bookId;
    public String chapterId;
    public String fascicleId;
    public String itemId;
    public String url;
    public String filePath;
    /** State of the part, a DownloadState ordinal. */
    public int status;
    public int size;
    /** Size of the part's file in bytes, as text. */
    public String fileSize;
    public int downloadedSize;
    public double speed;
}

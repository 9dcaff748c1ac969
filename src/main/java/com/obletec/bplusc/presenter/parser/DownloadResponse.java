package com.obletec.bplusc.presenter.parser;

/**
 * Where a content's file is and what it holds, from a downloadContent reply.
 */
public class DownloadResponse {
    String filePath;
    String catalogName;
    long fileSize;
    int chapterCount;
    String contentType;

    public String getFilePath() {
        return filePath;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public String getContentType() {
        return contentType;
    }
}

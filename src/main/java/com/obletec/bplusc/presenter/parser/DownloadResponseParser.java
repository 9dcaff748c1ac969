/*
 * Turns the first Response.DownloadContentRsp element of a reply into a DownloadResponse. The
 * reply is handed to the constructor, and parse reads it afresh on every call, building a new
 * result each time.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;

import java.util.ArrayList;

/**
 * Reads Response.DownloadContentRsp into a DownloadResponse.
 */
public class DownloadResponseParser {
    private final ResponseData data;

    public DownloadResponseParser(ResponseData data) {
        this.data = data;
    }

    /**
     * @return null when there is no reply or it holds no DownloadContentRsp
     */
    public DownloadResponse parse() {
        if (data == null) {
            return null;
        }
        // Only the first DownloadContentRsp element is read.
        ArrayList<ResponseElement> list = data.getElements("Response.DownloadContentRsp");
        if (list.isEmpty()) {
            return null;
        }
        ResponseElement rsp = list.get(0);
        DownloadResponse response = new DownloadResponse();
        response.filePath = ContentDocParser.text(rsp, "filePath");
        response.catalogName = ContentDocParser.text(rsp, "catalogName");
        String size = ContentDocParser.text(rsp, "fileSize");
        // A missing size or count reads as 0. The text is trimmed, so " 2048 " gives 2048, and
        // non-numeric text throws NumberFormatException out of parse.
        response.fileSize = size == null ? 0L : Long.parseLong(size.trim());
        String count = ContentDocParser.text(rsp, "chapterCount");
        response.chapterCount = count == null ? 0 : Integer.parseInt(count.trim());
        response.contentType = ContentDocParser.text(rsp, "contentType");
        return response;
    }
}

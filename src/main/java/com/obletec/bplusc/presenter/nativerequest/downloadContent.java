package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadType;

import java.util.Map;

/**
 * A download request. Its type tells the service what to do: ask the server where a content's
 * file is (GENERALIZATION_HTTP), or start, pause, delete or update the file's download, fetch a
 * part of it or an image. The record of the download travels under "downloadData", the file's
 * url under "url".
 */
public class downloadContent extends NativeRequest {
    private static final long serialVersionUID = 1L;

    private DownloadType mDownloadType;
    private DownloadData mDownloadData;

    @Override
    public void setRequestParams(Bundle bundle) {
        super.setRequestParams(bundle);
        if (params.get("downloadData") instanceof DownloadData) {
            mDownloadData = (DownloadData) params.get("downloadData");
        }
    }

    public void setmDownloadType(DownloadType downloadType) {
        mDownloadType = downloadType;
    }

    public DownloadType getRequestMsgType() {
        return mDownloadType;
    }

    public DownloadData getmDownloadData() {
        return mDownloadData;
    }

    public void setmDownloadData(DownloadData downloadData) {
        mDownloadData = downloadData;
    }

    /**
     * The request's parameters and the ids of the download's record, which the server answers.
     */
    @Override
    public Map<String, String> getFormParams() {
        Map<String, String> form = super.getFormParams();
        if (mDownloadData != null && mDownloadData.contentId != null) {
            form.put("contentId", mDownloadData.contentId);
        }
        if (mDownloadData != null && mDownloadData.chapterId != null) {
            form.put("chapterId", mDownloadData.chapterId);
        }
        return form;
    }

    /**
     * The "url" parameter, else the url of the download's record.
     */
    public String getRequestURL() {
        Object url = params.get("url");
        if (url == null && mDownloadData != null) {
            return mDownloadData.url;
        }
        return (String) url;
    }
}

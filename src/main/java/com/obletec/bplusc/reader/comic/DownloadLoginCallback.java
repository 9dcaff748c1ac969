/*
 * Implements LoginCallback so that, once sign-in reports resend as true, the reader's current
 * content and chapter fields are packed into a string map inside a Bundle and handed to the shared
 * DownloadContentController to start a download; resend false does nothing.
 */
package com.obletec.bplusc.reader.comic;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginCallback;

import java.util.HashMap;

/**
 * After a sign-in, downloads the chapter being read.
 */
class DownloadLoginCallback implements LoginCallback {
    final ComicReader reader;

    DownloadLoginCallback(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void resendRequest(boolean resend) {
        if (resend) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The values are read when the callback fires, so they describe the chapter open at
            // that moment, not when sign-in began.
            params.put("contentID", reader.contentId);
            params.put("contentName", reader.bookName);
            params.put("contentType", "2");
            params.put("chapterID", reader.chapterId);
            params.put("chapterName", reader.chapterName);
            params.put("chargeMode", reader.chargeMode);
            params.put("bigLogo", reader.bigLogoUrl);
            Bundle bundle = new Bundle();
            bundle.putSerializable("DownloadParams", params);
            // The map is stored under the key "DownloadParams" and the type under "DownloadType",
            // the keys startDownload is given.
            bundle.putInt("DownloadType", 1);
            DownloadContentController.getInstance(reader).startDownload(bundle);
        }
    }
}

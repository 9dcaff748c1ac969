/*
 * Worker-thread callback for DownloadContentService's handler; each message carries a
 * downloadContent under "download", whose data becomes the service's currentData. A delete removes
 * the row and the file. Other types get their progress computed and their row id matched to the
 * stored record, are written back, and are broadcast to the UI. Update requests skip the database
 * writes and only remove the update config file once finished.
 */
package com.obletec.bplusc.httpservice.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.StorageUtil;

class DownloadMessageHandler implements Handler.Callback {
    final DownloadContentService service;

    DownloadMessageHandler(DownloadContentService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle bundle = new Bundle();
        // The message must carry a downloadContent under "download"; if it is absent, the cast
        // passes but the next call fails with a NullPointerException.
        downloadContent download = (downloadContent) message.getData().getSerializable("download");
        this.service.currentData = download.getmDownloadData();
        DownloadType requestType = download.getRequestMsgType();
        // The state is stored as a DownloadState ordinal and mapped back here; a value outside the
        // enum throws ArrayIndexOutOfBoundsException.
        DownloadState state = DownloadState.values()[this.service.currentData.state];
        // Types not listed, such as pause-all, leave the bundle empty; because it is never null,
        // it is still broadcast at the end.
        switch (requestType) {
            case DOWNLOAD_START: {
                bundle.putSerializable("downloadData", this.service.currentData);
                break;
            }
            case DOWNLOAD_UPDATE: {
                bundle.putSerializable("downloadData", this.service.currentData);
                break;
            }
            case DOWNLOAD_PAUSE: {
                bundle.putSerializable("downloadData", this.service.currentData);
                break;
            }
            case DOWNLOAD_DELETE: {
                // A delete removes the row and the downloaded file, then returns without any
                // broadcast.
                this.service.database.deleteDownloadData(this.service.currentData.bookId, null, this.service.currentData.id);
                FileUtils.deleteFile(this.service.currentData.filePath);
                return true;
            }
            case DOWNLOAD_START_FASCICLE: {
                // The totals must be summed from the fascicles before the progress below divides
                // by totalSize.
                this.service.updateTotals();
                bundle.putSerializable("downloadData", this.service.currentData);
                break;
            }
        }
        if (requestType != DownloadType.DOWNLOAD_UPDATE) {
            // The shelf shows an unfinished download's share done; a finished book starts unread.
            if (this.service.currentData.totalSize > 0) {
                // The integer part first gives tenths of a percent, and dividing by 10.0 gives one
                // decimal: 333 of 1000 gives 333000 / 1000 = 333, shown as "33.3". The 1000L makes
                // the product long. A zero totalSize skips this step and keeps the old progress.
                this.service.currentData.progress = state == DownloadState.DOWNLOAD_FINISH ? null
                        : String.valueOf(this.service.currentData.downloadedSize * 1000L / this.service.currentData.totalSize / 10.0);
            }
            // In both branches the id comes from the stored record found by content and chapter
            // id, so the write hits the existing row. Fascicle downloads are saved through
            // updateFascicles, all others through updateDownloadData.
            if (requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
                DownloadData dbData = this.service.database.query(this.service.currentData.contentId, this.service.currentData.chapterId);
                if (dbData != null) {
                    this.service.currentData.id = dbData.id;
                    Logger.info("jsmith_3", "update download fascicle ID");
                }
                this.service.database.updateFascicles(this.service.currentData);
            } else {
                DownloadData dbData = this.service.database.query(this.service.currentData.contentId, this.service.currentData.chapterId);
                if (dbData != null) {
                    this.service.currentData.id = dbData.id;
                }
                this.service.database.updateDownloadData(this.service.currentData);
            }
            if (state == DownloadState.DOWNLOAD_FINISH) {
                Logger.info("jsmith_3", "download finish notify UI");
                this.service.showDownloadNotification(this.service.currentData);
            }
        } else {
            // A finished update only deletes the update config file kept under the storage root.
            if (state == DownloadState.DOWNLOAD_FINISH) {
                FileUtils.deleteFile(StorageUtil.getStorageRoot() + "/com.norsavio.client/Books/_update.cfg");
            }
        }
        // Records with content type "7" are broadcast on the newspaper action, whatever the
        // request type was.
        if ("7".equals(this.service.currentData.contentType)) {
            requestType = DownloadType.DOWNLOAD_START_NEWSPAPER;
        }
        this.service.broadcastDownloadStatus(bundle, requestType);
        return true;
    }
}

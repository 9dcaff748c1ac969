package com.obletec.bplusc.httpservice.download;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

/**
 * Runs on the download thread: takes one part of the download in the message (its size known
 * from the record), fetches it into the file, then reports the download's record to the queue's
 * caller.
 */
class DownloadCallback implements Handler.Callback {
    final DownloadQueue queue;

    DownloadCallback(DownloadQueue queue) {
        this.queue = queue;
    }

    @Override
    public boolean handleMessage(Message message) {
        downloadContent download = (downloadContent) message.getData().getSerializable("download");
        queue.requestContent = download;
        queue.downloadData = download.getmDownloadData();
        queue.requestType = download.getRequestMsgType();
        if (queue.requestType == DownloadType.DOWNLOAD_START_FASCICLE) {
            queue.url = queue.findUnfinishedFascicle();
        } else {
            queue.url = download.getRequestURL();
            // The size known from the download's record, not the size of the download before.
            queue.fileSize = queue.downloadData.totalSize;
        }
        if (queue.downloadFile()) {
            queue.saveResponseToFile();
        }
        DownloadQueue.notifyCallback(queue, download);
        return true;
    }
}

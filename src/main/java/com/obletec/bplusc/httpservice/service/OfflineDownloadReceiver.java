package com.obletec.bplusc.httpservice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.DownloadQueue;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

/**
 * The launcher is gone (its close, or a network change after it). Unless the offline download
 * setting is on, the downloads pause until the user comes back.
 */
class OfflineDownloadReceiver extends BroadcastReceiver {
    final DownloadContentService service;

    OfflineDownloadReceiver(DownloadContentService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppConfig.isOfflineDownload()) {
            downloadContent pauseAll = new downloadContent();
            pauseAll.setmDownloadType(DownloadType.DOWNLOAD_ALL_PAUSE);
            DownloadQueue.getInstance().dispatchRequest(pauseAll, service.handler);
        }
    }
}

package com.obletec.bplusc.httpservice.download;

/**
 * Keys of the saved progress of an application update download.
 */
public enum DownloadConfigKey {
    UPDATE_FILE_DOWNLOAD_SIZE,
    UPDATE_FILE_TOTAL_SIZE;
}

package com.obletec.bplusc.httpservice.util;

/**
 * State of a download; its ordinal is what the download table stores (3 is finished).
 */
public enum DownloadState {
    DOWNLOAD_WAIT,
    DOWNLOAD_PAUSE,
    DOWNLOAD_STARTING,
    DOWNLOAD_FINISH,
    DOWNLOAD_FAIL
}

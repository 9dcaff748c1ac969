/*
 * The phases StreamDownloadHelper moves through: idle, connecting, then downloading a part.
 */
package com.obletec.bplusc.reader.listeningbook;

public enum DownloadState {
   IDLE,
   CONNECTING_NETWORK,
   DOWNLOADING,
   MAX_STATE;
}

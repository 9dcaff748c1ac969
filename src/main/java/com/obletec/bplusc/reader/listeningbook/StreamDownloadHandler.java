package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.util.Logger;

/**
 * Handles each part response: it writes the part, then finishes or requests the next range.
 */
class StreamDownloadHandler extends Handler {
   final StreamDownloadHelper helper;

   StreamDownloadHandler(StreamDownloadHelper helper) {
      this.helper = helper;
   }

   public void handleMessage(Message message) {
      // The whole message is processed while holding the shared appContext lock.
      Context lock = StreamDownloadHelper.appContext;
      synchronized(lock) {
         // arg2 of -1, or a reply without bytes, marks a failed request. Error 1 is reported and
         // no further part is requested.
         if(message.arg2 == -1 || message.getData().getByteArray("bytes") == null) {
            StreamDownloadHelper.listener.onError(1);
         } else {
            Bundle data = message.getData();
            this.helper.buffer = data.getByteArray("bytes");
            this.helper.receivedRange = data.getString("Range");
            this.helper.downloadSizeText = data.getString("downloadSize");
            this.helper.serverRange = data.getString("range");
            Logger.verbose("ListeningBook", "StreamDownloadHelpermReceiveRange=" + this.helper.serverRange);
            // While the total is unknown, each downloadSize is reported as the total. A total
            // not past the requested end marks this as the last part, which ends at the total.
            if(this.helper.totalUnknown) {
               if(this.helper.downloadSizeText != null) {
                  this.helper.receivedSize = Long.parseLong(this.helper.downloadSizeText);
               }

               DownloadListener downloadListener = StreamDownloadHelper.listener;
               long size = this.helper.receivedSize;
               downloadListener.onTotalSize(size);
               if(this.helper.receivedSize <= this.helper.partEndOffset + 1L) {
                  this.helper.lastPart = true;
                  // The part ends with the file, as connectNetwork clamps a known total.
                  this.helper.partLength -= this.helper.partEndOffset + 1L - this.helper.receivedSize;
                  this.helper.partEndOffset = this.helper.receivedSize - 1L;
               }
            }

            // A part is written only if not stopped, its range matches the request and its length
            // equals partLength (clamped above for a last part). Otherwise buffer stays set and the chain stops.
            if(this.helper.stopCode != 31 && this.helper.requestedRange.equals(this.helper.receivedRange) && this.helper.partLength == (long)this.helper.buffer.length) {
               this.helper.writeBuffer();
               Logger.verbose("ListeningBook", "StreamDownloadHelperis rwData");
            }

            if(this.helper.buffer == null) {
               if(this.helper.lastPart) {
                  this.helper.lastPart = false;
                  if(this.helper.stopCode == 31) {
                     Logger.debug("ListeningBook", "StreamDownloadHelper.downloadAudioIncrement, stop downloading when download complete");
                     this.helper.currentDownloadedBytes = 0L;
                     return;
                  }

                  StreamDownloadHelper.listener.onComplete();
                  this.helper.finishPart();
                  return;
               } else if(!this.helper.connectNetwork(this.helper.url, this.helper.nextOffset, this.helper.receivedSize)) {
                  this.helper.connected = false;
               }
            }
         }

         super.handleMessage(message);
      }
   }
}

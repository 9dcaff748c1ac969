/*
 * Downloads an audio file as consecutive HTTP byte ranges and appends each part to one local file,
 * reporting progress and errors to a DownloadListener. startDownload calls connectNetwork, which
 * sends one ranged request whose reply reaches StreamDownloadHandler. The handler checks the reply
 * and calls writeBuffer, then either requests the next range through connectNetwork or ends the
 * download with finishPart. The package-private fields are the state shared with that handler.
 * getInstance must be called first, because every other step reads the static appContext and
 * listener.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class StreamDownloadHelper {
   static Context appContext = null;
   static DownloadListener listener = null;
   private static StreamDownloadHelper instance = null;
   /**
    * Holds the bytes of the latest reply. writeBuffer sets it to null after a successful write,
    * and the handler requests the next range only when it is null.
    */
   byte[] buffer;
   private File downloadFile = null;
   String downloadSizeText;
   protected Handler handler;
   public long lastDownloadedBytes = 0L;
   boolean lastPart = false;
   long nextOffset = 0L;
   RandomAccessFile outputFile;
   long partEndOffset;
   com.obletec.bplusc.presenter.DownloadContentPresenter partDownloader;
   long partLength = 0L;
   String receivedRange;
   long receivedSize = 0L;
   private String requestRange;
   String requestedRange = null;
   String serverRange;
   private DownloadState state = DownloadState.IDLE;
   private long startOffset = 0L;
   /**
    * startDownload sets this to 30. A value of 31 from stopDownload makes writeBuffer delete the
    * file and the handler stop writing parts.
    */
   int stopCode = 0;
   private long totalLengthHint = 0L;
   /**
    * True while the total length is not known; the handler then takes the total from each reply's
    * downloadSize.
    */
   boolean totalUnknown = true;
   String url = null;
   long currentDownloadedBytes = 0L;
   boolean connected = true;

   public StreamDownloadHelper() {
      // The no-argument Handler binds to the Looper of the thread that constructs the helper, so
      // replies are handled on that thread.
      this.handler = new StreamDownloadHandler(this);
   }

   /**
    * Only the first call creates the helper. Every call replaces the static listener and context
    * that all later callbacks use.
    */
   public static StreamDownloadHelper getInstance(DownloadListener downloadListener) {
      if(instance == null) {
         Logger.info("ListeningBook", "StreamDownloadHelper create download thread");
         instance = new StreamDownloadHelper();
      }

      listener = downloadListener;
      appContext = listener.getContext();
      return instance;
   }

   /**
    * Sends the request for the range that starts at startByte. Returns true once the request is
    * sent, and false after reporting an error to the listener. A totalLength of 0 or less marks
    * the total as unknown.
    */
   final boolean connectNetwork(String downloadUrl, long startByte, long totalLength) {
      this.state = DownloadState.CONNECTING_NETWORK;
      boolean unknown;
      if(totalLength <= 0L) {
         unknown = true;
      } else {
         unknown = false;
      }

      this.totalUnknown = unknown;
      // at least 10 MB of free space is required
      if(this.getAvailableBytes() < 10485760L) {
         listener.onError(3);
         return false;
      } else {
         int tries = 3;

         // Makes up to three attempts. A lost connection ends the loop at once with error 6; each
         // exception costs one try and a two-second sleep on the calling thread, and the third
         // failure reports error 1.
         while(tries > 0) {
            if(!NetStateManager.isNetWorkConnected()) {
               Logger.warn("ListeningBook", "StreamDownloadHelper.downloadAudioIncrement(), not allowed to connect");
               this.connected = false;
               listener.onError(6);
               return false;
            }

            this.connected = true;
            listener.onNetworkStateChanged(this.connected);

            try {
               // first part is 40 KB, following parts are 80 KB
               if(this.currentDownloadedBytes < 40960L) {
                  this.partEndOffset = 40960L + startByte;
               } else {
                  this.partEndOffset = 81920L + startByte;
               }

               // A known total clamps the end to the last byte and marks the last part. With a
               // total of 100000 and a start of 40961, the range becomes 40961-99999, which is
               // 59039 bytes.
               if(!this.totalUnknown && this.partEndOffset >= totalLength - 1L) {
                  this.partEndOffset = totalLength - 1L;
                  this.lastPart = true;
               }

               this.nextOffset = this.partEndOffset + 1L;
               this.requestRange = startByte + "-" + this.partEndOffset;
               this.requestedRange = "bytes=" + startByte + "-" + this.partEndOffset;
               this.partLength = this.partEndOffset - startByte + 1L;
               this.partDownloader = new com.obletec.bplusc.presenter.DownloadContentPresenter(appContext, this.handler, com.obletec.bplusc.httpservice.util.DownloadType.DOWNLOAD_PART_LISTENBOOK);
               this.partDownloader.prepare();
               Bundle request = new Bundle();
               request.putString("url", downloadUrl);
               HashMap headers = new HashMap();
               headers.put("Range", this.requestedRange);
               request.putSerializable("headers", headers);
               this.partDownloader.sendRequest(request);
               return true;
            } catch (Exception e) {
               e.printStackTrace();
               --tries;
               Logger.warn("ListeningBook", "StreamDownloadHelper.connectNetwork(), e=" + e.toString());
               Logger.info("ListeningBook", "StreamDownloadHelper.connectNetwork(), try_num: " + tries);

               try {
                  Thread.sleep(2000L);
               } catch (InterruptedException interrupted) {
                  interrupted.printStackTrace();
               }

               if(tries != 0) {
                  continue;
               }

               listener.onError(1);
            }
            break;
         }

         return false;
      }
   }

   /**
    * Appends the received part to downloadingMedia.dat under the app's files directory. The file
    * is reopened for each part and writing starts at its current end, so parts accumulate in
    * request order. A failure to open or write reports error 4 and leaves buffer set, which stops
    * further requests.
    */
   final void writeBuffer() {
      File directory = new File(appContext.getApplicationContext().getFilesDir(), "com.norsavio.client/Books/");
      directory.mkdirs();
      this.downloadFile = new File(directory, "downloadingMedia.dat");

      try {
         if(this.outputFile != null) {
            this.outputFile.close();
            this.outputFile = null;
         }
         RandomAccessFile file = new RandomAccessFile(this.downloadFile, "rw");
         this.outputFile = file;
         this.outputFile.seek(this.outputFile.length());
      } catch (Exception e) {
         Logger.info("ListeningBook", "StreamDownloadHelper, not found the downloaded file");
         e.printStackTrace();
         listener.onError(4);
         return;
      }

      this.state = DownloadState.DOWNLOADING;
      // A stop request deletes the partial file instead of writing, and buffer stays set so no
      // next range is requested.
      if(this.stopCode == 31) {
         Logger.debug("ListeningBook", "StreamDownloadHelper.downloadAudioIncrement, stop downloading");
         this.currentDownloadedBytes = 0L;
         this.deleteDownloadFile();
      } else {
         if(this.outputFile != null && this.downloadFile != null) {
            try {
               this.outputFile.write(this.buffer, 0, this.buffer.length);
            } catch (Exception e) {
               e.printStackTrace();
               String message = e.toString();
               Logger.info("ListeningBook", "StreamDownloadHelper.downloadAudioIncrement(), e=" + message);
               listener.onError(4);
               return;
            }

            this.currentDownloadedBytes += (long)this.buffer.length;
            Logger.verbose("ListeningBook", "StreamDownloadHelperrwData currentDownloadedBytes" + this.currentDownloadedBytes);
            // A matching range reports the running byte count as progress; a mismatch deletes the
            // whole file.
            if(this.requestedRange.equals(this.receivedRange)) {
               listener.onProgress(this.currentDownloadedBytes);
            } else {
               this.deleteDownloadFile();
            }

            this.buffer = null;
         } else {
            Logger.info("ListeningBook", "StreamDownloadHelper.downloadAudioIncrement(),should not come here!!!!!");
         }
      }
   }

   /**
    * Free space is computed as available blocks times block size; a missing files directory counts
    * as 0, which makes connectNetwork fail with error 3.
    */
   private long getAvailableBytes() {
      File filesDir = new File(appContext.getApplicationContext().getFilesDir().getAbsolutePath());
      long available;
      if(filesDir.exists() && filesDir.isDirectory()) {
         StatFs stat = new StatFs(appContext.getApplicationContext().getFilesDir().getAbsolutePath());
         long blockSize = (long)stat.getBlockSize();
         available = (long)stat.getAvailableBlocks() * blockSize;
         Logger.info("ListeningBook", "StreamDownloadHelpercurrent free size: " + available + " byte");
      } else {
         available = 0L;
      }

      return available;
   }

   /**
    * Closes the output file after the last part and copies the finished byte count into
    * lastDownloadedBytes before zeroing the running count.
    */
   final void finishPart() {
      if(this.outputFile != null) {
         try {
            this.outputFile.close();
         } catch (Exception e) {
            e.printStackTrace();
            Logger.info("ListeningBook", "StreamDownloadHelper.downloadAudioIncrement(), exception occurs when close output file stream");
         }

         this.outputFile = null;
      }

      this.lastPart = false;
      this.lastDownloadedBytes = this.currentDownloadedBytes;
      this.currentDownloadedBytes = 0L;
      this.state = DownloadState.IDLE;
   }

   public File getDownloadFile() {
      File file;
      if(this.downloadFile != null && this.downloadFile.exists()) {
         file = this.downloadFile;
      } else {
         this.deleteDownloadFile();
         file = null;
      }

      return file;
   }

   /**
    * Only records the code. With 31, the stop takes effect when the next reply reaches the handler
    * or writeBuffer.
    */
   public void stopDownload(int code) {
      Logger.info("ListeningBook", "StreamDownloadHelper to stop downloading");
      this.stopCode = code;
      if(this.stopCode == 31) {
         ;
      }

   }

   /**
    * Starts a fresh download of path: the stop code is reset to 30, the total becomes unknown, and
    * the first range begins at four times offset, so an offset of 1000 starts at byte 4000.
    */
   public void startDownload(String path, long offset) {
      Logger.info("ListeningBook", "StreamDownloadHelper.startDownload, path: " + path + "\n offset: " + offset);
      this.url = path;
      this.startOffset = offset;
      this.stopCode = 30;
      this.totalUnknown = true;
      this.lastDownloadedBytes = 0L;
      double offsetValue = (double)this.startOffset;
      long startByte = (long)(4.0D * offsetValue);
      if(this.connectNetwork(this.url, startByte, 0L)) {
         Logger.info("ListeningBook", "StreamDownloadHelper.handleNetworkEvent, connected to network");
         this.connected = true;
         listener.onNetworkStateChanged(this.connected);
      } else {
         this.connected = false;
      }

   }

   /**
    * Does nothing unless the file exists. Otherwise it removes the file and resets the running
    * byte count, so a later writeBuffer reopens the path as an empty file.
    */
   public void deleteDownloadFile() {
      if(this.downloadFile != null && this.downloadFile.exists()) {
         this.downloadFile.delete();
         this.downloadFile = null;
         this.currentDownloadedBytes = 0L;
      }

   }
}

/*
 * Handles message 1 by refreshing the progress display and passing the value returned by
 * updateProgressUi to postProgressUpdate; every other message is ignored.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Handler;
import android.os.Message;

class ListeningBookProgressHandler extends Handler {
   final ListeningBookActivity activity;

   ListeningBookProgressHandler(ListeningBookActivity activity) {
      this.activity = activity;
   }

   public void handleMessage(Message message) {
      switch(message.what) {
      case 1:
         long progress = this.activity.updateProgressUi();
         ListeningBookActivity.postProgressUpdate(this.activity, progress);
         return;
      default:
         return;
      }
   }
}

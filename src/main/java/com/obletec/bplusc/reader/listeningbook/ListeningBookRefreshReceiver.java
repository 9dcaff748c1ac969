/*
 * Any broadcast this receiver gets, whatever its action or extras, makes the activity leave
 * through exitToPreviousView.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ListeningBookRefreshReceiver extends BroadcastReceiver {
   final ListeningBookActivity activity;

   ListeningBookRefreshReceiver(ListeningBookActivity activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      this.activity.exitToPreviousView();
   }
}

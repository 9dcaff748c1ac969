/*
 * Forwards every broadcast, with its context and intent, to
 * ListeningBookActivity.dispatchPlaybackBroadcast; the receiver keeps no state beyond the activity
 * reference.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ListeningBookStateReceiver extends BroadcastReceiver {
   final ListeningBookActivity activity;

   ListeningBookStateReceiver(ListeningBookActivity activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      ListeningBookActivity.dispatchPlaybackBroadcast(this.activity, context, intent);
   }
}

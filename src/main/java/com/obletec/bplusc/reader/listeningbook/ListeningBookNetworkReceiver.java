/*
 * Holds no logic of its own: every broadcast it receives is handed, together with the activity, to
 * ListeningBookActivity.dispatchAudioFocusBroadcast.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ListeningBookNetworkReceiver extends BroadcastReceiver {
   final ListeningBookActivity activity;

   ListeningBookNetworkReceiver(ListeningBookActivity activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      ListeningBookActivity.dispatchAudioFocusBroadcast(this.activity, context, intent);
   }
}

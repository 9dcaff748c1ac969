/*
 * Pauses listening-book playback when audio is about to become noisy, as when a headset is pulled
 * out, and resumes it when a headset is plugged back in. The local player service is toggled when
 * it exists and the activity is not online; otherwise the stream player is used. The shared
 * pausedByHeadset flag limits resuming to playback that this receiver paused itself.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.util.Logger;

class HeadsetPlugReceiver extends BroadcastReceiver {
   final ListeningBookActivity activity;

   HeadsetPlugReceiver(ListeningBookActivity activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      if("android.media.AUDIO_BECOMING_NOISY".equalsIgnoreCase(intent.getAction())) {
         Logger.warn("ListeningBook", "headset unplugin");
         // pause playback when the headset is pulled out and remember it for re-plugging
         if(this.activity.playerService != null && !this.activity.isOnline) {
            if(this.activity.playerService.isPlaying()) {
               this.activity.pausedByHeadset = true;
               this.activity.togglePlayback();
            }
         } else if(this.activity.streamPlayer != null && this.activity.streamPlayer.isPlaying()) {
            this.activity.pausedByHeadset = true;
            this.activity.streamPlayer.togglePause();
         }
      } else if("android.intent.action.HEADSET_PLUG".equalsIgnoreCase(intent.getAction()) && this.activity.pausedByHeadset) {
         // state is 1 when a headset is plugged in and 0 when it is removed; -1 is the default for
         // an intent without the extra.
         int state = intent.getIntExtra("state", -1);
         Logger.info("ListeningBook", "headset plug: " + (state == 1 ? "plugin" : "plugout"));
         if(state == 1) {
            // resume playback that was paused by unplugging
            if(this.activity.playerService != null && !this.activity.isOnline) {
               if(!this.activity.playerService.isPlaying()) {
                  this.activity.pausedByHeadset = false;
                  this.activity.togglePlayback();
               }
            } else if(this.activity.streamPlayer != null && !this.activity.streamPlayer.isPlaying()) {
               this.activity.pausedByHeadset = false;
               this.activity.streamPlayer.togglePause();
            }
         }
      }
   }
}

/*
 * Links the voice bar's seek bar to the music stream volume and records when the user is dragging
 * it.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.widget.SeekBar;

class VoiceBarSeekListener implements SeekBar.OnSeekBarChangeListener {
   final ListeningBookVoiceBar bar;

   VoiceBarSeekListener(ListeningBookVoiceBar bar) {
      this.bar = bar;
   }

   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // A progress equal to the stored volume is skipped, so only real changes reach AudioManager.
      // Flag 0 sets the volume without showing the system volume panel.
      if(progress != this.bar.currentVolume) {
         this.bar.volumeSeekBar.setProgress(progress);
         this.bar.currentVolume = progress;
         // 3 is AudioManager.STREAM_MUSIC
         this.bar.audioManager.setStreamVolume(3, this.bar.currentVolume, 0);
      }

   }

   public void onStartTrackingTouch(SeekBar seekBar) {
      this.bar.isTracking = true;
   }

   public void onStopTrackingTouch(SeekBar seekBar) {
      this.bar.isTracking = false;
   }
}

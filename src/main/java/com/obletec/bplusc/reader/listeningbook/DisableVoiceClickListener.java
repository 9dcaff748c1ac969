/*
 * Turns off automatic playback of the next item when this dialog button is clicked, stores the
 * choice through AppConfig and closes the dialog.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.DialogBuilder;

class DisableVoiceClickListener implements View.OnClickListener {
   final ListeningBookActivity activity;
   final DialogBuilder dialog;

   DisableVoiceClickListener(ListeningBookActivity activity, DialogBuilder dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   public void onClick(View view) {
      // The activity flag is set first, so the value passed to AppConfig and saved is the one the
      // activity now uses.
      this.activity.autoPlayNext = false;
      AppConfig.setAutoPlayNext(this.activity.autoPlayNext);
      AppConfig.save();
      this.dialog.dismiss();
   }
}

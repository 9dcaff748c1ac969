/*
 * A dialog key listener that swallows the search key and lets every other key reach the dialog's
 * normal handling.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyDismissListener implements DialogInterface.OnKeyListener {
   final ListeningBookActivity activity;

   SearchKeyDismissListener(ListeningBookActivity activity) {
      this.activity = activity;
   }

   /**
    * Returning true marks the event as consumed; false leaves the key to the dialog's default
    * handling.
    */
   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      boolean consumed;
      // 84 is KeyEvent.KEYCODE_SEARCH
      if(keyCode == 84) {
         consumed = true;
      } else {
         consumed = false;
      }

      return consumed;
   }
}

/*
 * A click handler that asks the activity's rootLayout to retry, whichever view was clicked.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
   final ListeningBookActivity activity;

   RetryClickListener(ListeningBookActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      this.activity.rootLayout.retry();
   }
}

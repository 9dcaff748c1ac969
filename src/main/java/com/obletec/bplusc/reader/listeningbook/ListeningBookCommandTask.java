/*
 * A LoginTask whose execute marks the user's bookmark through the activity.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.login.LoginTask;

class ListeningBookCommandTask extends LoginTask {
   final ListeningBookActivity activity;

   ListeningBookCommandTask(ListeningBookActivity activity) {
      this.activity = activity;
   }

   public void execute() {
      this.activity.markUserBookmark();
   }
}

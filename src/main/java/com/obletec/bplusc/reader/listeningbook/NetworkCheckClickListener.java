/*
 * Starts a login with the activity's context and loginPromptListener when the device has a network
 * connection. Otherwise it shows the network error text as a long toast, since duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginHelper;
import com.norsavio.client.R;

class NetworkCheckClickListener implements View.OnClickListener {
   final ListeningBookActivity activity;

   NetworkCheckClickListener(ListeningBookActivity activity) {
      this.activity = activity;
   }

   public void onClick(View view) {
      if(NetStateManager.isNetWorkConnected()) {
         LoginHelper.login(this.activity.mContext, this.activity.loginPromptListener);
      } else {
         Toast.makeText(this.activity.mContext, this.activity.getString(R.string.network_error_hint), 1).show();
      }
   }
}

package com.obletec.bplusc.reader.listeningbook;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginHelper;
import com.norsavio.client.R;

class LoginClickListener implements View.OnClickListener {
   final ListeningBookActivity activity;

   LoginClickListener(ListeningBookActivity activity) {
      this.activity = activity;
   }

   /**
    * The menu's bookmark item: the menu closes. Same network check as the prompt button, but logs in with the activity itself and reports to
    * loginResultListener.
    */
   public void onClick(View view) {
      this.activity.hideMenu();
      if(NetStateManager.isNetWorkConnected()) {
         LoginHelper.login(this.activity, this.activity.loginResultListener);
      } else {
         Toast.makeText(this.activity.mContext, this.activity.getString(R.string.network_error_hint), 1).show();
      }
   }
}

/*
 * Handles the Tencent row of ShareDialog. It tags the share with type "3", then starts login with
 * weiboCallback when a network is present, or shows a network error toast otherwise. The dialog is
 * dismissed in both cases.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginHelper;
import com.norsavio.client.R;

/**
 * 分享到腾讯微博平台
 * 
 */
class TencentShareClickListener implements View.OnClickListener {
    final ShareDialog dialog; 

    TencentShareClickListener(ShareDialog dialog) {
    	this.dialog = dialog; 
    }

    @Override
    public void onClick(View v) {
        // shareType must be set before login, because weiboCallback reads it when it runs.
        dialog.shareType = "3";
        // The network is checked again at click time, not only when the row was wired.
        if (NetStateManager.isNetWorkConnected()) {
            LoginHelper.login(dialog.context, dialog.weiboCallback);
        } else {
            Toast.makeText(dialog.context,
                    dialog.context.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
        // Only a BookReader host also has its share view hidden.
        if (dialog.context instanceof BookReader) {
            ((BookReader) dialog.context).setShareVisible(false);
        }

    }

}

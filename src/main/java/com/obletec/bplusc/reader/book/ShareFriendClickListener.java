/*
 * Handles the recommend-to-friend row. When a network is present, it starts login with
 * recommendCallback, which later opens RecommendBook or the SMS composer depending on smsMode.
 * Otherwise it shows a network error toast. The dialog is dismissed either way, and a BookReader
 * host also hides its share view.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginHelper;
import com.norsavio.client.R;

/**
 *  推荐好友
 * 
 */
class ShareFriendClickListener implements View.OnClickListener {
    final ShareDialog dialog;

    ShareFriendClickListener(ShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (NetStateManager.isNetWorkConnected()) {
            LoginHelper.login(dialog.context,
                    dialog.recommendCallback);
        } else {
            Toast.makeText(dialog.context,
                    dialog.context.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
        }

        dialog.dismiss();
        if (dialog.context instanceof BookReader) {
            ((BookReader) dialog.context).setShareVisible(false);
        }
    }

}

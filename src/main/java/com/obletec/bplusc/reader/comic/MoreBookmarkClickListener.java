package com.obletec.bplusc.reader.comic;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;

/**
 * Adds a bookmark at the page shown, after a sign-in when the user is not signed in.
 */
class MoreBookmarkClickListener implements View.OnClickListener {
    final ComicReader reader;

    MoreBookmarkClickListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.toolsBar.dismissMenu();
        if (LoginModel.getInstance().isLoggedIn()) {
            reader.restorePosition();
        } else {
            LoginHelper.login(reader, reader.bookmarkLoginCallback);
        }
    }
}

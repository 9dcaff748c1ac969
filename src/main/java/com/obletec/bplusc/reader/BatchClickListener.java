package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * Orders the batch download once the user is signed in.
 */
class BatchClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;

    BatchClickListener(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginHelper.login(activity, activity.reLoginListener);
    }
}

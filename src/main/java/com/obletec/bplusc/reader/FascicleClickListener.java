package com.obletec.bplusc.reader;

import android.view.View;

import com.obletec.bplusc.login.LoginHelper;

/**
 * Orders the offered issue once the user is signed in.
 */
class FascicleClickListener implements View.OnClickListener {
    final ChapterProductInfo activity;

    FascicleClickListener(ChapterProductInfo activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginHelper.login(activity, activity.loginListener);
    }
}

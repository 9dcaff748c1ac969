/*
 * Click handler that closes the search activity it was built with by calling finish on it,
 * whichever view was clicked.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

// 结束当前activity
class BackClickListener implements View.OnClickListener {
    final LocalSearchActivity activity;

    BackClickListener(LocalSearchActivity acti) {
        activity = acti;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

/*
 * Toggles the activity's drawer; when the bookshelf is the page being shown, its refresher is
 * stopped before the toggle.
 */
package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 切换事件
 */
class ToggleClickListener implements View.OnClickListener {
    final LocalMainActivity activity;

    ToggleClickListener(LocalMainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        if(activity.isBookShelfShown()){
            //进行频道切换的时候，将右上角的全部阅读操作栏消失
            activity.getBookShelf().stopRefresher();
        }
        activity.drawer.toggleDrawer();
    }
}

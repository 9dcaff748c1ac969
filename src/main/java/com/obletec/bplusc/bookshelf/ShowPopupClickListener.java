package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 切换到书架事件
 */
class ShowPopupClickListener implements View.OnClickListener {
    final LocalMainActivity activity;

    ShowPopupClickListener(LocalMainActivity acti) {
        activity = acti;
    }

    @Override
    public void onClick(View v) {
        // When the shelf is not showing: prepare it, then make it the container's only child.
        if (!activity.isBookShelfShown()) {
            activity.getBookShelf().hideAll();
            activity.contentContainer.removeAllViews();
            activity.contentContainer.addView(activity.getBookShelf());
        } else {
            // On the shelf, the title switches to the newsstand.
            activity.contentContainer.removeAllViews();
            activity.newsstandCallback.showNewsstand();
        }
    }
}

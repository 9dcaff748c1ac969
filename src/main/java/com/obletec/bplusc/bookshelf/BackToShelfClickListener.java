package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * 返回到书架事件
 */
class BackToShelfClickListener implements View.OnClickListener {
    final LocalMainActivity activity;

    BackToShelfClickListener(LocalMainActivity acti) {
        activity = acti;
    }

    @Override
    public void onClick(View v) {
        // Acts only while another page is shown: clears the title background and shows the shelf
        // view again.
        if (!activity.isBookShelfShown()) {
            activity.titleView.setBackgroundDrawable(null);
            activity.contentContainer.removeAllViews();
            activity.getBookshelfManager().showView(activity.getBookShelf());
        }
    }
}

/*
 * Dismiss callback: each time onDismiss is called, it reloads the content of the activity's
 * bookshelf manager.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.reader.ui.mainscreen.DismissCallback;

/**
 * 关闭时重新加载内容
 */
class ContentCallback implements DismissCallback {
    final LocalMainActivity activity;

    ContentCallback(LocalMainActivity a) {
        activity = a;
    }

    @Override
    public void onDismiss() {
        activity.getBookshelfManager().reload();
    }
}

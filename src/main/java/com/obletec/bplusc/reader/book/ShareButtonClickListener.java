/*
 * Forwards every toolbar share click to performAction(SHARE). Unlike the note button, there is no
 * enabled check.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * 点击工具条的分享按钮
 * 
 */
class ShareButtonClickListener implements View.OnClickListener {
    final ShareToolBar toolBar;

    ShareButtonClickListener(ShareToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        toolBar.performAction(ShareAction.SHARE);
    }
}

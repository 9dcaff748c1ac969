/*
 * Performs the NOTE action on a toolbar click only while toolBar.noteEnabled is true. Otherwise
 * the click does nothing.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

/**
 * 点击工具条的笔记按钮
 * 
 */
class NoteButtonClickListener implements View.OnClickListener { 
    final ShareToolBar toolBar;

    NoteButtonClickListener(ShareToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void onClick(View v) {
        if (toolBar.noteEnabled) {
            toolBar.performAction(ShareAction.NOTE);
        }
    } 

}

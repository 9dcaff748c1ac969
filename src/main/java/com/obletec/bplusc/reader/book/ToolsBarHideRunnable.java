/*
 * Calls hide on the tools bar that owns the given animation listener, reaching it through
 * listener.owner.
 */
package com.obletec.bplusc.reader.book;

/**
 * 隐藏工具条的操作Runnable
 * 
 */
class ToolsBarHideRunnable implements Runnable {
    final ToolsBarAnimationListener listener;

    ToolsBarHideRunnable(ToolsBarAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.hide();
    }
}

/*
 * Hides the reader tools bar once its animation ends. It does this by posting the single
 * ToolsBarHideRunnable built in the constructor. Start and repeat events do nothing.
 */
package com.obletec.bplusc.reader.book;

import android.view.animation.Animation;

/**
 * 动画播放完毕后隐藏工具条
 * 
 */
class ToolsBarAnimationListener implements Animation.AnimationListener {
    final ReaderToolsBar owner;
    private Runnable hideRunnable;

    ToolsBarAnimationListener(ReaderToolsBar owner) {
        this.owner = owner;
        hideRunnable = new ToolsBarHideRunnable(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The hide is handed to owner.post and not called inside the animation callback.
        owner.post(hideRunnable);
    }

}

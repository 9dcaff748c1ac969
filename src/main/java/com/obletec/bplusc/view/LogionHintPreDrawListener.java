package com.obletec.bplusc.view;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Once the quote is laid out, sizes the icon to one and a half text lines, then stops listening.
 */
class LogionHintPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final LogionLoadingHintView owner;

    LogionHintPreDrawListener(LogionLoadingHintView owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw()
    {
        owner.hintText.getViewTreeObserver().removeOnPreDrawListener(this);
        int size = owner.scaleSize(owner.hintText.getLineHeight());
        ViewGroup.LayoutParams lp = owner.iconView.getLayoutParams();
        if (lp != null && (lp.width != size || lp.height != size))
        {
            lp.width = size;
            lp.height = size;
            owner.iconView.setLayoutParams(lp);
        }
        return true;
    }
}

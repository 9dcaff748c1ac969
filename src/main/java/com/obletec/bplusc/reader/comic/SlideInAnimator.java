package com.obletec.bplusc.reader.comic;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Slides views that appear in a layout in from its bottom edge.
 */
class SlideInAnimator {
    final ComicReader reader;
    final Context context;

    SlideInAnimator(ComicReader reader, Context context) {
        this.reader = reader;
        this.context = context;
    }

    /**
     * @param rows how many screen heights an appearing view travels
     */
    void attach(ViewGroup group, int rows) {
        LayoutTransition transition = new LayoutTransition();
        float height = context.getResources().getDisplayMetrics().heightPixels * rows;
        transition.setAnimator(LayoutTransition.APPEARING,
                ObjectAnimator.ofFloat(null, "translationY", height, 0F));
        group.setLayoutTransition(transition);
    }
}

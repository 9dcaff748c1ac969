package com.obletec.bplusc.reader.book;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The pictures of pages made for a page turn, freed before the next turn.
 */
class PageBitmapCache extends ArrayList<Bitmap> {
    private static final long serialVersionUID = 1L;

    void recycle() {
        for (Bitmap bitmap : this) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}

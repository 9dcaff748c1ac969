package com.neusoft.reader.ui.pageflip;

import android.graphics.Bitmap;

/**
 * Callbacks of a page flip. direct: 0 current, 1 previous, 2 next, 3 back two, 4 forward two.
 */
public interface OnPageFlipListener {
    Bitmap getPageBitmap(int direct);

    void onPageTurned(int direct);

    void onFlipCancelled();

    void onFlipFinished();
}

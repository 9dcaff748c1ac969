package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the shelf grid: three covers a row, as many rows as fill the screen's height, and the
 * cover size that fits a column.
 */
public class GridLayoutConfig {
    private static final int COLUMNS = 3;

    private final int coverWidth;
    private final int coverHeight;
    private final int rows;

    public GridLayoutConfig(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int margin = (int) (12 * metrics.density);
        // A column is a third of the width, less a margin; a cover is four thirds as high as wide.
        coverWidth = metrics.widthPixels / COLUMNS - 2 * margin;
        coverHeight = coverWidth * 4 / 3;
        // Each row holds a cover and two lines of text under it.
        int rowHeight = coverHeight + (int) (48 * metrics.density);
        rows = Math.max(1, metrics.heightPixels / rowHeight);
    }

    /**
     * Number of cells that fill one screen of the shelf.
     */
    public int getPageSize() {
        return rows * COLUMNS;
    }

    public int getPageItemCount() {
        return getPageSize();
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }
}

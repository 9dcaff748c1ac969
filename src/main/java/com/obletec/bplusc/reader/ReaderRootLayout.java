package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A reader's root: the chapter list lies at the back (child 0) and the reading page on top of it
 * (the last child). Sliding the page aside by four fifths of the screen width shows the list.
 */
public class ReaderRootLayout extends FrameLayout {
    /**
     * While false the page cannot be slid open; a shown list can still be closed.
     */
    public boolean slideEnabled;

    private final int screenWidth;

    private boolean listShown;

    public ReaderRootLayout(Context context, int screenWidth) {
        super(context);
        this.screenWidth = screenWidth;
    }

    /**
     * Opens the chapter list when it is closed and sliding is enabled, else closes it.
     */
    public void toggleSlide() {
        View page = getChildAt(getChildCount() - 1);
        if (page == null || (!listShown && !slideEnabled)) {
            return;
        }
        listShown = !listShown;
        page.setTranslationX(listShown ? screenWidth * 4 / 5 : 0);
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    public boolean isChapterListShown() {
        return listShown;
    }

    /**
     * Loads the chapter list at the back again.
     */
    public void retry() {
        if (getChildAt(0) instanceof ChapterListView) {
            ((ChapterListView) getChildAt(0)).refreshOnline();
        }
    }
}

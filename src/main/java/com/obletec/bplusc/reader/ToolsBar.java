/*
 * Stacks the comic reader's toolbars in one relative layout: the title bar pinned to the top, the
 * bottom bar pinned to the bottom, and a frame just above the bottom bar that holds at most one
 * panel at a time. Panels are swapped through showMenu, dismissMenu also unchecks the bottom bar's
 * buttons, and release empties everything.
 */
package com.obletec.bplusc.reader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.widget.ScrollableIndicatorBar;
import com.norsavio.client.R;

/**
 * The comic reader's toolbars: the title bar at the top, the bottom bar, and above the bottom bar
 * the one panel its checked button opens (progress, display or more).
 */
public class ToolsBar extends RelativeLayout {
    public TitleBar titleBar;
    public BottomBar bottomBar;
    public ScrollableIndicatorBar seekBar;
    private final FrameLayout menu;

    public ToolsBar(ComicReader reader) {
        super(reader);
        titleBar = new TitleBar(reader);
        // Generated ids let relative rules refer to these bars; the menu frame's ABOVE rule
        // depends on the bottom bar's id.
        titleBar.setId(View.generateViewId());
        LayoutParams top = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        top.addRule(ALIGN_PARENT_TOP);
        addView(titleBar, top);

        bottomBar = new BottomBar(reader);
        bottomBar.setId(View.generateViewId());
        bottomBar.bookmarkOnIcon = new ImageView(reader);
        bottomBar.bookmarkOnIcon.setImageResource(R.drawable.reader_bookmark_on);
        bottomBar.bookmarkOffIcon = new ImageView(reader);
        bottomBar.bookmarkOffIcon.setImageResource(R.drawable.reader_bookmark_off);
        bottomBar.addView(bottomBar.bookmarkOnIcon);
        bottomBar.addView(bottomBar.bookmarkOffIcon);
        LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottom.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottom);

        // This only keeps a reference to the reader's indicator bar; it is not added to this
        // layout.
        seekBar = reader.indicatorBar;
        menu = new FrameLayout(reader);
        LayoutParams above = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        above.addRule(ABOVE, bottomBar.getId());
        addView(menu, above);
    }

    public void setBottomBarListener(BottomBarListener listener) {
        bottomBar.setListener(listener);
    }

    /**
     * Shows one panel above the bottom bar in place of the one shown; null shows none.
     */
    public void showMenu(View panel) {
        menu.removeAllViews();
        if (panel != null) {
            // A view can have only one parent, so a panel still held elsewhere is detached first;
            // Android's addView throws otherwise.
            if (panel.getParent() != null) {
                ((ViewGroup) panel.getParent()).removeView(panel);
            }
            menu.addView(panel);
        }
    }

    public void dismissMenu() {
        showMenu(null);
        bottomBar.clearChecks();
    }

    /**
     * The panels go first, then the bottom bar's bitmaps, then every child, leaving the bar empty.
     */
    public void release() {
        menu.removeAllViews();
        bottomBar.recycleBitmaps();
        removeAllViews();
    }
}

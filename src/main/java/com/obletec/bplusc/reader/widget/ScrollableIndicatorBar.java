/*
 * Builds a reader's progress panel in code: a top row with a fixed contents label, the chapter
 * name, and a page counter, above a seek bar that spans the panel. Callers space it with init and
 * set the bar's scale with setMax before setProgress, so the "progress/max" text reads against the
 * right maximum. They follow drags through setOnSeekListener, and reset clears both the position
 * and the counter.
 */
package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavio.client.R;

/**
 * A reader's progress panel: the contents link, the chapter's name and a seek bar over its pages,
 * with the current page shown as "page/pages".
 */
public class ScrollableIndicatorBar extends LinearLayout {
    public TextView titleView;
    public TextView chapterNameView;
    private final SeekBar seekBar;
    private final TextView pageText;

    public ScrollableIndicatorBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xee222222);
        LinearLayout top = new LinearLayout(context);
        titleView = new TextView(context);
        titleView.setText(R.string.abstract_contentlist);
        titleView.setTextColor(Color.WHITE);
        top.addView(titleView);
        chapterNameView = new TextView(context);
        chapterNameView.setTextColor(Color.WHITE);
        chapterNameView.setSingleLine(true);
        // Width 0 with weight 1 gives the chapter name whatever width the title and page text
        // leave, so a long single-line name is cut off instead of pushing the counter out of the
        // row.
        top.addView(chapterNameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        pageText = new TextView(context);
        pageText.setTextColor(Color.WHITE);
        top.addView(pageText);
        addView(top);
        seekBar = new SeekBar(context);
        addView(seekBar);
    }

    /**
     * Spaces the panel for a screen of the given width and density.
     */
    public void init(int screenWidth, float density) {
        // Converts 8 dp to pixels; at density 2.0 this is 16 px on every side.
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        chapterNameView.setPadding(padding, 0, padding, 0);
        setMinimumWidth(screenWidth);
    }

    public void setChapterName(String name) {
        chapterNameView.setText(name);
    }

    public void setOnSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * @param showText whether the "page/pages" text follows
     */
    public void setProgress(int progress, boolean showText) {
        seekBar.setProgress(progress);
        if (showText) {
            // The denominator is read from the seek bar at this moment, so with max 120 and
            // progress 5 this shows "5/120". When showText is false, the earlier text stays.
            pageText.setText(progress + "/" + seekBar.getMax());
        }
    }

    public void reset() {
        seekBar.setProgress(0);
        pageText.setText("");
    }
}

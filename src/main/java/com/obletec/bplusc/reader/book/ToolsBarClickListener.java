/*
 * Turns taps on the text reader's tool bar buttons into calls on the reader or events for the
 * tools bar's listener. Theme, font size and line spacing go straight to BookReader. Chapter,
 * ticket and back go to the event listener set in ReaderToolsBar.init.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.RadioGroup;

import com.norsavio.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * The buttons of the text reader's tool bars: back, font size, line spacing, colour theme,
 * previous and next chapter and the monthly ticket.
 */
class ToolsBarClickListener implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    static final int FONT_STEP = 2;
    static final int FONT_MIN = 12;
    /**
     * Each tap moves the size by FONT_STEP, kept within 12 to 60.
     */
    static final int FONT_MAX = 60;

    final ReaderToolsBar bar;
    final BookReader reader;

    ToolsBarClickListener(ReaderToolsBar bar, BookReader reader) {
        this.bar = bar;
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Theme buttons are told apart by their Integer tag, which holds the theme index, so this
        // test comes before any id check.
        if (v.getTag() instanceof Integer) {
            reader.setColorScheme((Integer) v.getTag());
            return;
        }
        int id = v.getId();
        if (id == R.id.reader_font_smaller) {
            // From 13 a tap gives max(12, 11) = 12, and at 12 the size stays 12.
            reader.setFontSize(Math.max(FONT_MIN, AppConfig.getFontSize() - FONT_STEP));
        } else if (id == R.id.reader_font_bigger) {
            reader.setFontSize(Math.min(FONT_MAX, AppConfig.getFontSize() + FONT_STEP));
        } else if (id == R.id.reader_prev_chapter) {
            bar.eventListener.onPrevChapter(ReaderButton.MOREBUTTON);
        } else if (id == R.id.reader_next_chapter) {
            bar.eventListener.onNextChapter(ReaderButton.MOREBUTTON);
        } else if (id == R.id.reader_month_ticket) {
            bar.eventListener.onMonthTicketClick(ReaderButton.MOREBUTTON);
        } else {
            // Any other view, such as the title bar's left button, is taken as back.
            bar.eventListener.onLeftClick(ReaderButton.close);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // These three values are the ones ReaderToolsBar.init maps back to the buttons. An id that
        // is none of them, like -1 when the group is cleared, changes nothing.
        if (checkedId == R.id.reader_line_space_small) {
            reader.setLineSpacing(1f);
        } else if (checkedId == R.id.reader_line_space_large) {
            reader.setLineSpacing(1.5f);
        } else if (checkedId == R.id.reader_line_space_middle) {
            reader.setLineSpacing(1.25f);
        }
    }
}

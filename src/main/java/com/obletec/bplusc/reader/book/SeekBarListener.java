/*
 * Remembers where a drag began and, when the finger lifts, reports the start and end progress to
 * the indicator bar's callback. While dragging, only the label changes.
 */
package com.obletec.bplusc.reader.book;

import android.widget.SeekBar;

/**
 * The progress bar of the book: dragging shows the percent, letting go moves the book there.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final BookScrollableIndicatorBar bar;
    private int startProgress;

    SeekBarListener(BookScrollableIndicatorBar bar) {
        this.bar = bar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags update the label, e.g. 42 shows as "42%"; progress set from code
            // leaves it alone.
            bar.progressLabel.setText(progress + "%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (bar.callback != null) {
            // Both values are passed, e.g. 30 and 55 for a drag from 30 to 55.
            bar.callback.onPageChanged(startProgress, seekBar.getProgress());
        }
    }
}

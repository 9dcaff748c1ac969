package com.obletec.bplusc.reader.comic;

import android.widget.SeekBar;

/**
 * Moves to the page where the user lets go of the progress bar.
 */
class IndicatorSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ComicReader reader;

    IndicatorSeekListener(ComicReader reader) {
        this.reader = reader;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        reader.onPageSelected(Math.max(1, seekBar.getProgress()), seekBar.getMax());
    }
}

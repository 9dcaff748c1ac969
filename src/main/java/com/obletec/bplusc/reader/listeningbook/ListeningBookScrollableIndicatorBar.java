/*
 * Builds its row in code as a horizontal LinearLayout holding an elapsed-time label, a seek bar,
 * an end-time label and a buffer label. Player code gets the children through the getters and
 * writes into them directly. The constructor ends with reset, so a new bar starts at zero.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The player's progress row: time played, a progress bar on a 0-1000 scale, the chapter's length
 * and the share buffered.
 */
public class ListeningBookScrollableIndicatorBar extends LinearLayout {
    private final TextView startTimeView;
    private final SeekBar seekBar;
    private final TextView endTimeView;
    private final TextView durationView;

    public ListeningBookScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 density-independent pixels to pixels; at density 2.0 that gives 16 px of side
        // padding, and the cast truncates any fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        startTimeView = new TextView(context);
        addView(startTimeView);
        seekBar = new SeekBar(context);
        // Max 1000 sets the scale that updateProgress callers and seek handlers use; progress 500
        // is the middle of the chapter.
        seekBar.setMax(1000);
        // A width of 0 with weight 1 gives the seek bar all the width the three labels leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        endTimeView = new TextView(context);
        addView(endTimeView);
        durationView = new TextView(context);
        durationView.setPadding(padding, 0, 0, 0);
        addView(durationView);
        reset();
    }

    public TextView getStartTimeView() {
        return startTimeView;
    }

    public TextView getEndTimeView() {
        return endTimeView;
    }

    public TextView getDurationView() {
        return durationView;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void setStartTime(String time) {
        startTimeView.setText(time);
    }

    public void setEndTime(String time) {
        endTimeView.setText(time);
    }

    /**
     * @param progress 0 to 1000
     */
    public void updateProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Clears the secondary progress as well as the primary, so no buffered shading remains.
     */
    public void reset() {
        startTimeView.setText("00:00");
        endTimeView.setText("00:00");
        durationView.setText("");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }
}

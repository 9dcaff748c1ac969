/*
 * Builds a one-line status row in code: the clock, a battery icon, then either the progress text
 * or the share hint, never both at once. The constructor fills the clock once. While the row is
 * attached to a window, a receiver listens for the system's minute-tick broadcast, and detaching
 * unregisters it through release. The owner pushes in colours, progress and the battery level
 * through the setters.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavio.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The line under the page: the time, the battery and the percent read. While text is being
 * selected it shows how to share instead.
 */
public class ReaderStatusBar extends LinearLayout {
    private final TextView timeText;
    private final BatteryView batteryView;
    private final TextView progressText;
    private final TextView selectText;
    private StatusBarReceiver timeReceiver;

    public ReaderStatusBar(Context context) {
        this(context, null);
    }

    public ReaderStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        timeText = new TextView(context);
        timeText.setTextSize(10);
        addView(timeText);
        batteryView = new BatteryView(context);
        // The battery icon is 24 dp wide and half that tall; at density 2 that is 48 by 24 pixels.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(batteryView, new LayoutParams(size, size / 2));
        selectText = new TextView(context);
        selectText.setText(R.string.bookreader_share_guide);
        selectText.setTextSize(10);
        // The share hint and the progress text both have zero width and weight 1. Since one of
        // them is always GONE, the visible one takes all the room left after the clock and the
        // battery.
        addView(selectText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressText = new TextView(context);
        progressText.setGravity(Gravity.RIGHT);
        progressText.setTextSize(10);
        addView(progressText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setSelectMode(false);
        // The tick broadcast comes only when the minute changes, so the clock is filled here
        // instead of staying empty until the first tick.
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timeReceiver = new StatusBarReceiver(this);
        getContext().registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    public void setSelectMode(boolean select) {
        selectText.setVisibility(select ? View.VISIBLE : View.GONE);
        progressText.setVisibility(select ? View.GONE : View.VISIBLE);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }

    public void setTextColor(int color) {
        timeText.setTextColor(color);
        progressText.setTextColor(color);
        selectText.setTextColor(color);
        batteryView.setFillColor(color);
    }

    public void setBatteryLevel(int level) {
        batteryView.setLevel(level);
    }

    public void setStatusShown(boolean shown) {
        // INVISIBLE rather than GONE, so the row keeps its space and the views around it do not
        // move.
        setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the time of now.
     */
    public void update() {
        // Shows 24-hour time, e.g. 09:05 or 21:40.
        timeText.setText(new SimpleDateFormat("HH:mm").format(new Date()));
    }

    public void release() {
        // After the first call the field is null, so a second call, such as release followed by
        // detaching, does nothing.
        if (timeReceiver != null) {
            getContext().unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
    }
}

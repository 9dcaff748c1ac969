package com.obletec.bplusc.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsavio.client.R;
import com.obletec.bplusc.reader.ReaderButton;

/**
 * A reader's progress panel: the chapter's name and the progress text over a seek bar, with a
 * previous and a next button at its ends. Subclasses set the seek bar's scale in initSeekBar and
 * add the buttons they use with initButton; moves and presses go to the callback.
 */
public abstract class AbsScrollableIndicatorBar extends LinearLayout {
    public Context context;
    public SeekBar seekBar;
    /** The progress shown over the seek bar while it is dragged. */
    public TextView progressLabel;
    public TextView progressText;
    public TextView chapterNameText;
    public Button prevButton;
    public Button nextButton;
    public ReaderGestureCallback callback;

    private final LinearLayout row;

    public AbsScrollableIndicatorBar(Context context) {
        this(context, null);
    }

    public AbsScrollableIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        setBackgroundColor(0xee222222);
        LinearLayout top = new LinearLayout(context);
        chapterNameText = new TextView(context);
        chapterNameText.setTextColor(Color.WHITE);
        chapterNameText.setSingleLine(true);
        top.addView(chapterNameText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressLabel = new TextView(context);
        progressLabel.setTextColor(Color.WHITE);
        top.addView(progressLabel);
        addView(top);
        row = new LinearLayout(context);
        prevButton = new Button(context);
        prevButton.setText(R.string.reader_prev_page);
        prevButton.setVisibility(View.GONE);
        row.addView(prevButton);
        seekBar = new SeekBar(context);
        row.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        row.addView(progressText);
        nextButton = new Button(context);
        nextButton.setText(R.string.reader_next_page);
        nextButton.setVisibility(View.GONE);
        row.addView(nextButton);
        addView(row);
        initSeekBar();
    }

    protected abstract void initSeekBar();

    /**
     * Shows the button of that kind; its presses go to the callback.
     */
    protected void initButton(ReaderButton button) {
        Button view = button == ReaderButton.PREBUTTON ? prevButton : nextButton;
        view.setTag(button);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new IndicatorButtonListener(this));
    }

    /**
     * Moves the bar to progress; secondary is the part already at hand beyond it.
     */
    protected void updateProgress(int progress, int secondary) {
        seekBar.setProgress(progress);
        seekBar.setSecondaryProgress(secondary);
    }

    public void setCallback(ReaderGestureCallback callback) {
        this.callback = callback;
    }
}

/*
 * Builds a three-part bar in code, with no layout file: the back button pinned left, the favourite
 * button pinned right and a centred single-line title between them. Both constructors run the same
 * setup, and owners attach a click handler to each part through the setters. The right button's
 * label reflects the favourite state.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavio.client.R;

/**
 * A reader's title bar: a back button on the left, the title in the middle and the favourite
 * button on the right.
 */
public class TitleBar extends RelativeLayout {
    private Button leftButton;
    private TextView titleText;
    private Button rightButton;

    public TitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(0xff1565c0);
        leftButton = new Button(context);
        leftButton.setText(R.string.back);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        addView(leftButton, left);

        rightButton = new Button(context);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(rightButton, right);
        // This must come after rightButton is created, since it sets that button's text; it gives
        // the bar its not-favourite label from the start.
        setFavoriteState(false);

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        titleText.setSingleLine(true);
        titleText.setGravity(Gravity.CENTER);
        LayoutParams middle = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        middle.addRule(CENTER_IN_PARENT);
        // Equal 96dp margins keep the centred title clear of both buttons; at density 2 that is
        // 192 pixels on each side, and a longer title is cut to one line.
        middle.leftMargin = middle.rightMargin = (int) (96 * getResources().getDisplayMetrics().density);
        addView(titleText, middle);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setMiddleClickListener(View.OnClickListener listener) {
        titleText.setOnClickListener(listener);
    }

    /**
     * Shows whether the content is among the user's favourites.
     */
    public void setFavoriteState(boolean favorite) {
        // Only the label changes; the handler set through setRightClickListener stays attached.
        rightButton.setText(favorite ? R.string.reader_favorite_done : R.string.reader_favorite);
    }
}

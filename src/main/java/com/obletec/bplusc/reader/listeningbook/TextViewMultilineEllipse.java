package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text of several lines, cut at its last line with an ellipsis and an optional "more" text.
 */
public class TextViewMultilineEllipse extends TextView {
    private String text = "";
    private String ellipsis = "";
    private String ellipsisMore = "";

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentText(String text) {
        this.text = text == null ? "" : text;
        setText(this.text);
        requestLayout();
    }

    public void setEllipsis(String ellipsis) {
        this.ellipsis = ellipsis;
    }

    public void setEllipsisMore(String more) {
        this.ellipsisMore = more;
    }

    public void setTextSizePx(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int maxLines = getMaxLines();
        if (getLayout() == null || getLayout().getLineCount() <= maxLines || maxLines <= 0) {
            return;
        }
        // Cut at the end of the last line that fits, leaving room for the ellipsis and "more".
        String tail = ellipsis + ellipsisMore;
        int end = getLayout().getLineEnd(maxLines - 1) - tail.length();
        String cut = TextUtils.substring(text, 0, Math.max(0, end)) + tail;
        if (!cut.equals(getText().toString())) {
            setText(cut);
        }
    }
}

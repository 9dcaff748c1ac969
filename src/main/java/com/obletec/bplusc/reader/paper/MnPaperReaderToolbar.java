package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The newspaper page's bottom toolbar, holding the comment and share bar. A hidden toolbar is
 * INVISIBLE, so it keeps its room in the layout.
 */
public class MnPaperReaderToolbar extends RelativeLayout {

    public MnPaperReaderToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleVisibility() {
        setVisibility(getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
    }
}

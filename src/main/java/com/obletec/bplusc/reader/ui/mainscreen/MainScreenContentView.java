package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content pane of a main screen's drawer layout. Its view is made by createView once the pane
 * is added to the layout, so a subclass may use its own fields there.
 */
public abstract class MainScreenContentView extends FrameLayout {

    public MainScreenContentView(Context context) {
        super(context);
    }

    public abstract View createView();

    final void attachContent() {
        if (getChildCount() == 0) {
            addView(createView());
        }
    }

    public void release() {
        removeAllViews();
    }
}

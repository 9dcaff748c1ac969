package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norsavio.client.R;

/**
 * The bar shown under selected text, with a share and a note button; the chosen action goes to
 * the listener.
 */
public class ShareToolBar extends LinearLayout {
    /** While false the note button does nothing. */
    boolean noteEnabled = true;
    private ShareActionCallback listener;
    private final Button shareButton;

    public ShareToolBar(Context context) {
        this(context, null);
    }

    public ShareToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xee222222);
        shareButton = new Button(context);
        shareButton.setText(R.string.reader_share);
        shareButton.setOnClickListener(new ShareButtonClickListener(this));
        addView(shareButton);
        Button noteButton = new Button(context);
        noteButton.setText(R.string.reader_note);
        noteButton.setOnClickListener(new NoteButtonClickListener(this));
        addView(noteButton);
    }

    public void setListener(ShareActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Places the bar at left, top inside the page.
     */
    public void setPosition(float left, float top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = (int) left;
        params.topMargin = (int) top;
        setLayoutParams(params);
    }

    public void setShareEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
    }

    public void changeVisibility(int visibility) {
        setVisibility(visibility);
    }

    void performAction(ShareAction action) {
        if (listener != null) {
            listener.onShareAction(action);
        }
    }
}

/*
 * A horizontal row of three equal-width buttons. The view creates the buttons itself, and callers
 * attach behaviour through the three setters, each of which hands its listener straight to the
 * matching button.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norsavio.client.R;

/**
 * The reader's "more" panel: add to favourites, share and add a bookmark.
 */
public class MoreView extends LinearLayout {
    private final Button favoriteButton;
    private final Button shareButton;
    private final Button bookmarkButton;

    public MoreView(Context context) {
        super(context);
        setBackgroundColor(0xffeeeeee);
        favoriteButton = addButton(context, R.string.reader_favorite);
        shareButton = addButton(context, R.string.reader_share);
        bookmarkButton = addButton(context, R.string.reader_bookmark);
    }

    /**
     * A width of 0 with weight 1 splits the row's width evenly among the buttons. The returned
     * button is kept in a field so its setter can reach it.
     */
    private Button addButton(Context context, int text) {
        Button button = new Button(context);
        button.setText(text);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setFavoriteListener(View.OnClickListener listener) {
        favoriteButton.setOnClickListener(listener);
    }

    public void setShareListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setBookmarkListener(View.OnClickListener listener) {
        bookmarkButton.setOnClickListener(listener);
    }
}

/*
 * Lays out a grey title, a column of rows and a "more" line in createView, then fills the title
 * and rows from the constructor's arguments. setRows can be called again later to swap the
 * entries, and release empties the rows while leaving the title and more line.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.view.BaseSearchView;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * A block of a book page: a title over one row per entry (a chapter shows its name, anything else
 * its text), and a "more" row when the list shown leaves entries out.
 */
public class ContentListBlock extends BaseSearchView {
    protected final Context context;
    protected final String name;
    protected TextView titleText;
    protected LinearLayout rows;
    protected TextView moreView;

    public ContentListBlock(Context context, String name, String title, ArrayList<?> list,
            boolean more) {
        super(context, title, more);
        this.context = context;
        this.name = name;
        titleText.setText(title);
        setRows(list);
        // The more line always exists but is hidden unless more is true.
        moreView.setVisibility(more ? View.VISIBLE : View.GONE);
    }

    /** Shows these entries in place of the rows shown. */
    protected void setRows(ArrayList<?> list) {
        // Clearing first makes each call replace the rows, not append to them; a null list leaves
        // the block with no rows.
        rows.removeAllViews();
        if (list == null) {
            return;
        }
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (Object item : list) {
            TextView row = new TextView(context);
            // Other entries show String.valueOf, so a null entry shows as "null".
            row.setText(item instanceof ChapterItem ? ((ChapterItem) item).getChapterName()
                    : String.valueOf(item));
            row.setPadding(padding, padding, padding, padding);
            rows.addView(row);
        }
    }

    @Override
    protected void createView() {
        // Uses hostContext, since the context field is assigned only after the super constructor
        // returns.
        Context context = hostContext;
        // 8 dp: at density 2.0 this is 16 pixels.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(context);
        titleText.setBackgroundColor(0xffdadada);
        titleText.setPadding(padding, padding, padding, padding);
        layout.addView(titleText);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rows);
        moreView = new TextView(context);
        moreView.setText(R.string.physical_book_more);
        moreView.setPadding(padding, padding, padding, padding);
        layout.addView(moreView);
        contentView = layout;
    }

    @Override
    public void release() {
        // The title and the more line stay.
        rows.removeAllViews();
    }
}

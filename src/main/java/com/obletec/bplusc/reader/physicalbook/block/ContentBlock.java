package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.presenter.model.ContentItem;
import com.obletec.bplusc.reader.ui.block.ContentListBlock;

import java.util.ArrayList;

/**
 * One content section of a printed book's page. A section that shows only its first entries
 * shows them all when its "more" row is tapped.
 */
public class ContentBlock extends ContentListBlock implements View.OnClickListener {
    private final ArrayList<Object> all;

    public ContentBlock(Context context, String name, ArrayList<Object> list, boolean more,
            ArrayList<ContentItem> items, String pageId, String blockId) {
        this(context, name, list, more, items, pageId, blockId, list);
    }

    public ContentBlock(Context context, String name, ArrayList<Object> list, boolean more,
            ArrayList<ContentItem> items, String pageId, String blockId, ArrayList<Object> all) {
        super(context, name, name, list, more);
        this.all = all;
        moreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setRows(all);
        moreView.setVisibility(View.GONE);
    }
}

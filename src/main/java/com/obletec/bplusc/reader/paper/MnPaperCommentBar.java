/*
 * Bottom bar view that finds its comment text and share icon children by id and forwards click
 * listeners to them; the lookup runs again once inflation has finished.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavio.client.R;

public class MnPaperCommentBar extends RelativeLayout {

    private Context context;//上下文

    private RelativeLayout bottomBar;//底部条区域

    private TextView comment;//点评

    private ImageView share;//分享


    public MnPaperCommentBar(Context context) {
        super(context);
        this.context = context;
        // Children from XML are attached only after this constructor, so these lookups are
        // repeated in onFinishInflate.
        initViews();
    }

    public MnPaperCommentBar(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
        initViews();
    }

    public MnPaperCommentBar(Context context, AttributeSet atts, int defStyle) {
        // Stores no context and looks nothing up; the fields are filled only by onFinishInflate.
        super(context, atts, defStyle);
    }

    public void initViews() {
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        comment = (TextView) findViewById(R.id.comment);
        share = (ImageView) findViewById(R.id.share);
    }

    /**
     * @param listener Control comment clicked event
     */
    public void setCommentClickListener(View.OnClickListener listener) {
        // Call only after inflation, when comment is non-null.
        comment.setOnClickListener(listener);
    }

    /**
     * @param listener Control share clicked event
     */
    public void setShareClickListener(View.OnClickListener listener) {
        share.setOnClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children now exist, so the lookups find them.
        initViews();
    }


}

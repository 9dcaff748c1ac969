/*
 * Vertical page layout on a colored background whose first child is an inflated title bar of fixed
 * height; any children added later stack below it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norsavio.client.R;

public class CommonSecondaryPageLayout extends LinearLayout {

    private LayoutInflater inflater;
    private View titleView;
    Context context;
    private Button bookshelfButton;
    
    public CommonSecondaryPageLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommonSecondaryPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleView = inflater.inflate(R.layout.common_secondary_title, null);
        // The dimension is converted to pixels and truncated to an int for the title height.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)getResources().getDimension(
                R.dimen.top_title_height)));
        addView(titleView);
        // findViewById finds the button only because the title view was added to this layout on
        // the line above.
        bookshelfButton = (Button)findViewById(R.id.secondary_title_bookshelf_button);
        bookshelfButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
            }});
    }
}

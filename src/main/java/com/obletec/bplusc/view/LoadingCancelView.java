/*
 * Loading screen layout with three text lines and a cancel button. Once inflation finishes, it
 * looks up all four children by id and pushes the first text line down by a share of the screen
 * height. hide() makes all four gone, so it can only be called after onFinishInflate has filled
 * the fields.
 */
package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavio.client.R;

public class LoadingCancelView extends RelativeLayout
{
    private TextView view1, view2, view3;
    
    private Button cancelButton;
    
    private Activity activity;
    
    public LoadingCancelView(Context context, AttributeSet set)
    {
        super(context, set);
        // The context must be an Activity, because its window manager is read in onFinishInflate,
        // and any other context makes this cast throw ClassCastException.
        activity = (Activity)context;
    }
    
    public void hide()
    {
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }
    
    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        
        view1 = (TextView)findViewById(R.id.loading_data_cancel_view1);
        RelativeLayout.LayoutParams lp = (LayoutParams)view1.getLayoutParams();
        // The margin scales with the display height, for example 0.16875 × 800 px = 135 px, and is
        // set on the existing params object before the first layout pass.
        lp.topMargin = (int)(0.16875f*height);
        
        view2 = (TextView)findViewById(R.id.loading_data_cancel_view2);
        view3 = (TextView)findViewById(R.id.loading_data_cancel_view3);
        cancelButton = (Button)findViewById(R.id.loading_data_cancel_button);
    }
}

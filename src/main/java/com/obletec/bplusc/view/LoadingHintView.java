/*
 * Loading overlay that consumes every touch and forwards start and stop to the
 * LoadingHintCenterView child with id loading_data_view_anim, which is looked up once inflation
 * finishes.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.norsavio.client.R;

public class LoadingHintView extends LinearLayout
{
    LoadingHintCenterView centerView;
    
    public LoadingHintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void startLoading()
    {
        // Starting is posted to this view's message queue instead of running directly, so it
        // happens on a later pass of the UI thread.
        this.post(new LoadingHintStartRunnable(this));
    }
    
    public void stopLoading()
    {
        // centerView stays null until onFinishInflate, so calling this earlier throws
        // NullPointerException.
        centerView.stopLoading();
    }
    
    @Override
    public void onFinishInflate()
    {
        
        super.onFinishInflate();
        centerView = (LoadingHintCenterView)findViewById(R.id.loading_data_view_anim);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consume all touches so views underneath don't receive them
        return true;
        
    }
}

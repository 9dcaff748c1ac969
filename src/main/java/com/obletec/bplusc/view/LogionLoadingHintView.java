/*
 * Loading screen that shows a random quote from CelebrityQuotes in child 0 and runs the frame
 * animation held in the background of child 1. After inflation it picks both children by position,
 * creates a LogionHintHandler and sets the text. Attaching to a window calls startLoading, which
 * sends message 0 to that handler and picks a new quote. stopLoading stops the frame animation and
 * removes any pending message 0.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.mainscreen.CelebrityQuotes;

public class LogionLoadingHintView extends RelativeLayout
{
    
    ImageView iconView;
    
    TextView hintText;
    
    Handler handler;
    
    Context context;
    
    AnimationDrawable animation;
    
    public LogionLoadingHintView(Context context)
    {
        super(context);
    }
    
    public LogionLoadingHintView(Context context, AttributeSet attrs)
    {
        
        super(context, attrs);
        this.context = context;
    }
    
    final int scaleSize(int size)
    {
        // Multiplies by 1.5 and adds 0.5 so the int cast rounds to nearest for non-negative sizes,
        // for example 7 gives 10.5 + 0.5 = 11.
        return (int)(size * 1.5 + 0.5);
    }
    
    private void setupText()
    {
        hintText = (TextView)getChildAt(0);
        hintText.setText(context.getString(CelebrityQuotes.getRandomLogion()));
        // Each call registers a new pre-draw listener on the text view, so repeated starts add
        // further listeners.
        hintText.getViewTreeObserver().addOnPreDrawListener(new LogionHintPreDrawListener(this));
    }
    
    public void reset()
    {
        
    }
    
    public void startLoading()
    {
        // handler is created only in onFinishInflate, so this must run after inflation.
        handler.sendEmptyMessage(0);
        setupText();
    }
    
    public void stopLoading()
    {
        animation.stop();
        handler.removeMessages(0);
    }
    
    protected void onAttachedToWindow()
    {
        startLoading();
        
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The layout must put the image at index 1 with an AnimationDrawable background, or the
        // casts below fail.
        iconView = (ImageView)getChildAt(1);
        
        animation = (AnimationDrawable)iconView.getBackground();
        
        handler = new LogionHintHandler(this);
        setupText();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        
        return true;
    }
}

/*
 * Loading icon made of a single ImageView. Each constructor decodes a raw image resource into the
 * view's background, builds a LoadingIconAnimation with a duration of 1200, and makes the image
 * the only child. startLoading() runs the animation in an endless restart loop and stopLoading()
 * cancels it. On attach the icon is given a fixed size and centered.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.norsavio.client.R;

public class LoadingHintCenterView extends FrameLayout
{
    private Context context;
    
    private ImageView imageView;
    
    private LoadingIconAnimation animation;
    
    /**
     * Read only once, in initViews, where it is passed to the LoadingIconAnimation constructor, so
     * changing it later does not affect the existing animation.
     */
    private int duration = 1200;
    
    public LoadingHintCenterView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
        // Clears any existing children so that the image view is the only child of this frame.
        removeAllViews();
        addView(imageView);
    }
    
    public LoadingHintCenterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
        removeAllViews();
        addView(imageView);
    }
    
    private void initViews()
    {
        imageView = new ImageView(context);
        setRawBackground(imageView, R.drawable.loading_icon);
        animation = new LoadingIconAnimation(duration);
    }
    
    public void startLoading()
    {
        // The repeat settings are applied on every start, so a cancelled animation restarts with
        // the same endless loop.
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(animation);
    }
    
    /**
     * Set background for view with raw resource as the drawable source.
     * 
     * @param view The target view to be set background.
     * @param rawResId The raw resource id.
     */
    public void setRawBackground(View view, int rawResId)
    {
        // The stream is closed in the finally block even if decoding throws, and any IOException
        // from close is ignored.
        InputStream in = getResources().openRawResource(rawResId);
        Bitmap bitmap;
        try
        {
            bitmap = BitmapFactory.decodeStream(in);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException e)
            {
            }
        }
        
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
    
    public void stopLoading()
    {
        if(animation != null)
            animation.cancel();
    }
    
    protected void onAttachedToWindow()
    {
        
        super.onAttachedToWindow();
        // The size is given in raw pixels, not density-independent units, and it is applied again
        // each time the view is attached.
        LayoutParams lp = new LayoutParams(40, 40);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
    }
    
}

/*
 * Builds the reader's bottom control strip by inflating R.layout.bottom_bar into itself and wiring
 * its checkbox buttons and day/night button to one shared click listener and one shared touch
 * listener. Each button carries a ReaderButton tag, and applyButtonState takes such a value to
 * uncheck the other checkboxes. Six button bitmaps are decoded at construction and the day/night
 * pair on the first setDayMode(true). recycleBitmaps frees all of them and drops the context and
 * listener, so it belongs at the end of the bar's life. mDayMode, set by setDayMode, decides
 * whether setDayButtonBackground does anything.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsavio.client.R;

/**
 * 阅读页底部控制条
 */
public class BottomBar extends RelativeLayout {
    /**
     * Decoded in initViews, with the day/night pair decoded in setDayMode, and released only by
     * recycleBitmaps, which nulls each one after recycling it.
     */
    private Bitmap     mProgressBitmap, mProgressClickBitmap;
    private Bitmap     mDisplayBitmap, mDisplayClickBitmap;
    private Bitmap     mDayBitmap, mNightBitmap;
    private Bitmap     mMoreBitmap, mMoreClickBitmap;
    /**
     * Set by setListener and reset to null by recycleBitmaps; it is null before setListener is
     * first called, so any code reading it must allow for null.
     */
    BottomBarListener  mListener;
    private Context    mContext;
    /**
     * Stays false until setDayMode(true); while it is false, setDayButtonBackground leaves the day
     * button untouched.
     */
    private boolean    mDayMode         = false;
    
    public RelativeLayout mDisplayLayout, mPlayLayout;
    private RelativeLayout mDayLayout, mMoreLayout;
    
    CheckBox           mProgressButton;
    public CheckBox    mDisplayButton, mPlayButton;
    public Button      mDayButton;
    CheckBox           mMoreButton;
    public ImageView   bookmarkOnIcon, bookmarkOffIcon;
    /**
     * Both listeners are built around this bar and are shared by several buttons. As field
     * initializers they run before any constructor body, so both exist by the time initViews
     * attaches them.
     */
    private OnTouchListener  mTouchListener = new BottomBarTouchListener(this);
    private OnClickListener  mClickListener = new BottomBarClickListener(this);

    /**
     * All three constructors store the context and call initViews, so the layout is inflated
     * whether the bar is created in code or from XML.
     */
    public BottomBar(Context context) {
        super(context);
        mContext = context;
        initViews();
    }
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }
    
    /**
     * 根据传入的ReaderButton取消其余button的选中状态
     */
    void applyButtonState(ReaderButton temp) {
        // Only the four CheckBox fields are touched, and the pressed button itself is left as it
        // is. For example, PLAYBUTTON unchecks progress, more and display but not play.
        switch (temp) {
            case PROGRESSBUTTON:
                mDisplayButton.setChecked(false);
                mMoreButton.setChecked(false);
                mPlayButton.setChecked(false);
                break;
            case DISPLAYBUTTON:
                mProgressButton.setChecked(false);
                mMoreButton.setChecked(false);
                mPlayButton.setChecked(false);
                break;
            case PLAYBUTTON:
                mProgressButton.setChecked(false);
                mMoreButton.setChecked(false);
                mDisplayButton.setChecked(false);
                break;
            case MOREBUTTON:
                mProgressButton.setChecked(false);
                mDisplayButton.setChecked(false);
                mPlayButton.setChecked(false);
                break;
            // The day button is a plain Button with no checked state, so every checkbox is cleared
            // here, the same as clearChecks.
            case DAYMODEBUTTON:
                mProgressButton.setChecked(false);
                mDisplayButton.setChecked(false);
                mMoreButton.setChecked(false);
                mPlayButton.setChecked(false);
            default:
                break;
        }
    }
    

    /**
     * 解析layout，绑定事件，初始化bg
     */
    private void initViews() {
        // Inflating with this bar as the root attaches the layout's views as its children, which
        // is why the findViewById calls below find them.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_bar, this);

        mDisplayLayout = (RelativeLayout) findViewById(R.id.buttom_display_layout);
        mPlayLayout = (RelativeLayout) findViewById(R.id.buttom_play_layout);
        mDayLayout = (RelativeLayout) findViewById(R.id.buttom_day_layout);
        mMoreLayout = (RelativeLayout) findViewById(R.id.buttom_more_layout);
        
        // These casts require the layout to declare each ID with this widget type. A missing ID
        // gives null, and the listener calls below then throw a NullPointerException during
        // construction.
        mProgressButton = (CheckBox) findViewById(R.id.button1);
        mDisplayButton = (CheckBox) findViewById(R.id.button2);
        mPlayButton = (CheckBox) findViewById(R.id.button_play);
        mDayButton = (Button) findViewById(R.id.button_day);
        mMoreButton = (CheckBox) findViewById(R.id.button_more);

        mProgressButton.setOnClickListener(mClickListener);
        mDisplayButton.setOnClickListener(mClickListener);
        mPlayButton.setOnClickListener(mClickListener);
        mDayButton.setOnClickListener(mClickListener);
        mMoreButton.setOnClickListener(mClickListener);

        // Only progress, display and more get the touch listener; the play and day buttons react
        // to clicks alone.
        mProgressButton.setOnTouchListener(mTouchListener);
        mDisplayButton.setOnTouchListener(mTouchListener);
        mMoreButton.setOnTouchListener(mTouchListener);

        // These tags are the values applyButtonState switches on.
        mProgressButton.setTag(ReaderButton.PROGRESSBUTTON);
        mDisplayButton.setTag(ReaderButton.DISPLAYBUTTON);
        mPlayButton.setTag(ReaderButton.PLAYBUTTON);
        mDayButton.setTag(ReaderButton.DAYMODEBUTTON);
        mMoreButton.setTag(ReaderButton.MOREBUTTON);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The cast below means the bar must be created with an Activity context; any other Context
        // throws ClassCastException here.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        opt.outWidth = dm.widthPixels;
        opt.outHeight = dm.heightPixels;
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of
        // each decoded bitmap and dropping alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        mProgressBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_bar_progress, opt);
        mProgressClickBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_bar_progress_click, opt);
        mDisplayBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_bar_display, opt);
        mDisplayClickBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_bar_display_click, opt);
        mMoreBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_bar_more, opt);
        mMoreClickBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_bar_more_click, opt);
    }

    /**
     * 回收view资源
     */
    public void recycleBitmaps() {
        // Each bitmap is recycled only if it is still live, and is then nulled, so a second call
        // does nothing for it.
        if (mProgressBitmap != null && !mProgressBitmap.isRecycled()) {
            mProgressBitmap.recycle();
            mProgressBitmap = null;
        }
        if (mDisplayBitmap != null && !mDisplayBitmap.isRecycled()) {
            mDisplayBitmap.recycle();
            mDisplayBitmap = null;
        }
        if (mMoreBitmap != null && !mMoreBitmap.isRecycled()) {
            mMoreBitmap.recycle();
            mMoreBitmap = null;
        }
        if (mProgressClickBitmap != null && !mProgressClickBitmap.isRecycled()) {
            mProgressClickBitmap.recycle();
            mProgressClickBitmap = null;
        }
        if (mDisplayClickBitmap != null && !mDisplayClickBitmap.isRecycled()) {
            mDisplayClickBitmap.recycle();
            mDisplayClickBitmap = null;
        }
        if (mMoreClickBitmap != null && !mMoreClickBitmap.isRecycled()) {
            mMoreClickBitmap.recycle();
            mMoreClickBitmap = null;
        }
        if (mDayBitmap != null && !mDayBitmap.isRecycled()) {
            mDayBitmap.recycle();
            mDayBitmap = null;
        }
        
        if (mNightBitmap != null && !mNightBitmap.isRecycled()) {
            mNightBitmap.recycle();
            mNightBitmap = null;
        }
        
        // With the context gone, a later setDayMode(true) would reach the null mContext once the
        // day/night bitmaps are cleared, so the bar is not meant to be reused after this call.
        mContext = null;
        mListener = null;
    }

    /**
     * set事件
     */
    public void setListener(BottomBarListener listener) {
        mListener = listener;
    }

    /**
     * set白天模式按钮
     */
    public void setDayMode(boolean v) {
        // Only true has a visible effect; false just records the flag and does not hide a day
        // button or layout that was shown earlier.
        mDayMode = v;
        if (v) {
            // The pair is decoded once and reused on later calls, unless recycleBitmaps has
            // cleared either bitmap.
            if (mDayBitmap == null || mNightBitmap == null) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                opt.outWidth = dm.widthPixels;
                opt.outHeight = dm.heightPixels;
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                mDayBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_bar_day, opt);
                mNightBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bottom_bar_night, opt);
            }
            // The background comes straight from the drawable resource rather than from the
            // decoded bitmap fields.
            mDayButton.setBackgroundResource(R.drawable.bottom_bar_day);
            mDayButton.setVisibility(View.VISIBLE);
            mDayLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 清除底部checkbox状态
     */
    public void clearChecks(){
    	mProgressButton.setChecked(false);
    	mDisplayButton.setChecked(false);
    	mMoreButton.setChecked(false);
    	mPlayButton.setChecked(false);
    }
    
    /**
     * 切换日夜间按钮背景
     */
    public void setDayButtonBackground(boolean v){
    	 // Ignored until setDayMode(true). After that, true shows the day image and false shows
    	 // the night image.
    	 if(mDayMode){
	         if(v){
	             mDayButton.setBackgroundResource(R.drawable.bottom_bar_day);
	         }
	         else{
	        	 mDayButton.setBackgroundResource(R.drawable.bottom_bar_night);
	         }
    	 }
    }

    public void setMoreVisible(boolean show) {
    	// GONE, unlike INVISIBLE, takes both views out of layout rather than only hiding them.
    	if(show){
    		mMoreLayout.setVisibility(View.VISIBLE);
    		mMoreButton.setVisibility(View.VISIBLE);
    	}else{
    		mMoreLayout.setVisibility(View.GONE);
    		mMoreButton.setVisibility(View.GONE);
    	}
    }
}

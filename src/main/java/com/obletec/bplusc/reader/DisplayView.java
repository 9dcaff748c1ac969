/*
 * Bottom display-settings panel that inflates its own layout and exposes radio buttons for the
 * comic layout format and the page-turn effect, along with auto-play state. Each radio button
 * carries a ReaderButton tag. Format changes go to a listener on the format group, and page-effect
 * clicks go to one click listener; both are built around this view. setFormat copies a pending
 * format from the ComicReader singleton into the buttons and the reader, once per needApplyFormat
 * flag. The public autoPlayOn and changed flags are plain state updated by the setters and reset
 * methods.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.comic.ComicReader;
import com.norsavio.client.R;

/**
 * 阅读页底部显示设置面板：布局模式与翻页效果
 */
public class DisplayView extends RelativeLayout {
    private RadioGroup formatGroup;
    RadioButton formatStandardButton, formatCompactButton;
    RadioButton formatLooseButton;

    RadioButton pageSmoothButton, pageSimulateButton, pageTranslateButton;
    DisplayViewListener listener;
    public LinearLayout playModeLayout, autoPlayLayout;
    public boolean autoPlayOn = false;
    public RadioGroup pageModeGroup;
    /**
     * resetFlags clears formatChanged and modeChanged but leaves pageChanged as it is.
     */
    public boolean pageChanged = false, formatChanged = false, modeChanged = false;

    /**
     * Each constructor inflates the panel, so it works whether it is created in code or from XML.
     */
    public DisplayView(Context context) {
        super(context);
        initViews(context);
    }
    public DisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 解析layout,绑定事件
     */
    private void initViews(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout as its children, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.bottombar_display_layout, this);
        
        playModeLayout = (LinearLayout)findViewById(R.id.playmode_layout);

        // 漫画专用布局选择模式
        formatGroup = (RadioGroup) findViewById(R.id.reader_display_setting_format_group);
        formatStandardButton = (RadioButton) findViewById(R.id.reader_display_setting_format_standard);
        formatCompactButton = (RadioButton) findViewById(R.id.reader_display_setting_format_compact);
        formatLooseButton = (RadioButton) findViewById(R.id.reader_display_setting_format_loose);

        // 自动播放布局
        autoPlayLayout = (LinearLayout)findViewById(R.id.autoplay_layout);
        
        // 翻页效果选择
        pageModeGroup = (RadioGroup) findViewById(R.id.reader_display_setting_pagemode_group);
        pageSmoothButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_smooth);
        pageSimulateButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_simulate);
        pageTranslateButton = (RadioButton) findViewById(R.id.reader_display_setting_pagemode_translate);

        // The tags pair standard with mixMode, compact with bigPictureMode and loose with
        // morePictureMode.
        formatStandardButton.setTag(ReaderButton.mixMode);
        formatCompactButton.setTag(ReaderButton.bigPictureMode);
        formatLooseButton.setTag(ReaderButton.morePictureMode);

        pageSmoothButton.setTag(ReaderButton.comfort);
        pageSimulateButton.setTag(ReaderButton.slow);
        pageTranslateButton.setTag(ReaderButton.close);

        // The format buttons report through their group, while each page-effect button gets the
        // click listener directly. The listener fields are declared further down, but Java runs
        // field initializers before the constructor body, so they are already set here.
        formatGroup.setOnCheckedChangeListener(formatChangeListener);
        pageSmoothButton.setOnClickListener(pageClickListener);
        pageSimulateButton.setOnClickListener(pageClickListener);
        pageTranslateButton.setOnClickListener(pageClickListener);

    

    }

    /**
     * 只选中与翻页模式对应的按钮
     */
    private void selectPageMode(ReaderButton temp) {
        // All three are set explicitly, so exactly one page-effect button is checked afterwards;
        // any other ReaderButton value leaves them unchanged.
        switch (temp) {
            case comfort:
                pageSmoothButton.setChecked(true);
                pageSimulateButton.setChecked(false);
                pageTranslateButton.setChecked(false);
                break;
            case slow:
                pageSimulateButton.setChecked(true);
                pageSmoothButton.setChecked(false);
                pageTranslateButton.setChecked(false);
                break;
            case close:
                pageTranslateButton.setChecked(true);
                pageSmoothButton.setChecked(false);
                pageSimulateButton.setChecked(false);
                break;
            default:
                break;
        }
    }
    
    public void resetAutoPlayButton(){
    	// Clearing and then toggling always ends with autoPlayOn true: true becomes false and then
    	// true, and false becomes true.
    	if(autoPlayOn){
    		autoPlayOn=false;
    	}
    	toggleAutoPlay();
    }

    public void setFormat(int format, String mPageNumberText) {
    	// Runs only when the reader exists and has set needApplyFormat. The flag is cleared at the
    	// end, so each pending format is applied once.
    	if(ComicReader.getInstance() != null && ComicReader.getInstance().needApplyFormat){
    		// Format numbers map as 0 to standard, 1 to loose and 2 to compact, and the same
    		// number goes to applyReadMode. Any other value checks no format button and applies no
    		// mode.
    		switch (format) {
            case 0:
                formatStandardButton.setChecked(true);
                if(ComicReader.getInstance() != null){
            		ComicReader.getInstance().applyReadMode(0);
            	}
                break;
            case 1:
                formatLooseButton.setChecked(true);
                if(ComicReader.getInstance() != null){
            		ComicReader.getInstance().applyReadMode(1);
            	}
                break;
            case 2:
                formatCompactButton.setChecked(true);
                if(ComicReader.getInstance() != null){
            		ComicReader.getInstance().applyReadMode(2);
            	}
                break;
    		}
    		// The translate page effect is selected whenever a format is applied, whatever the
    		// format value.
    		pageTranslateButton.setChecked(true);
    		ComicReader.getInstance().needApplyFormat = false;
    	}
    }

    public void setListener(DisplayViewListener listener) {
        this.listener = listener;
    }

    public void setAutoPlayState(Boolean playing) {
        // Unboxing a null Boolean here throws NullPointerException.
        if (playing) {
            autoPlayOn = true;
        } else {
            autoPlayOn = false;
        }
    }

    public void toggleAutoPlay() {
        // Flips the flag; the else-if condition always holds when reached, so this acts as a plain
        // toggle.
        if (autoPlayOn) {
            autoPlayOn = false;
        } else if (!autoPlayOn) {
            autoPlayOn = true;
        }
    }

    public boolean getAutoPlayButtonState() {
        return autoPlayOn;
    }

    public void resetFlags() {
        formatChanged = false;
        modeChanged = false;
        autoPlayOn = false;
    }

    private RadioGroup.OnCheckedChangeListener formatChangeListener = new FormatChangeListener(this);
    
    private RadioGroup.OnCheckedChangeListener pageModeChangeListener = new PageModeChangeListener(this);
    
    private OnClickListener pageClickListener = new DisplayClickListener(this);

}

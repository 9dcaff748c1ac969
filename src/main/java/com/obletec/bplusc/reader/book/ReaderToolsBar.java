/*
 * Children are looked up by id after inflation, so this bar must come from a layout that holds
 * them, and init must follow to attach the listeners and build the theme buttons. Bottom bar
 * clicks come back through onBottomBarClick, which opens at most one of the three panels through
 * showPanel or passes on the play and day-mode toggles. Showing the bar resets it to no panel and
 * no checked button. Hiding it runs a 200 ms fade.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.norsavio.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.TitleBar;

/**
 * The text reader's tool bars over the page: the title bar, the bottom bar and above it the one
 * panel its checked button opens (progress, display settings or more). A touch outside the bars
 * is left to the page.
 */
public class ReaderToolsBar extends RelativeLayout implements BottomBarListener {
    TitleBar titleBar;
    BottomBar bottomBar;
    BookScrollableIndicatorBar indicatorBar;
    View settingsPanel;
    View morePanel;
    RadioGroup lineSpaceGroup;
    /**
     * Set by init. The play button and the chapter, ticket and back buttons report to it.
     */
    ReaderEventListener eventListener;
    private Animation hideAnimation;

    public ReaderToolsBar(Context context) {
        super(context);
    }

    public ReaderToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleBar = (TitleBar) findViewById(R.id.reader_title_bar);
        bottomBar = (BottomBar) findViewById(R.id.reader_bottom_bar);
        indicatorBar = (BookScrollableIndicatorBar) findViewById(R.id.reader_indicator_bar);
        settingsPanel = findViewById(R.id.reader_settings_panel);
        morePanel = findViewById(R.id.reader_more_panel);
        lineSpaceGroup = (RadioGroup) findViewById(R.id.reader_line_space);
        bottomBar.setListener(this);
        bottomBar.setDayMode(true);
        setOnTouchListener(new OutsideTouchListener(this));
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(200);
        // The fade only changes how the bar is drawn; its end is handled by
        // ToolsBarAnimationListener.
        hideAnimation.setAnimationListener(new ToolsBarAnimationListener(this));
    }

    /**
     * Wires the bars' buttons: the bar events go to the listener, the settings to the reader.
     */
    void init(BookReader reader, ReaderEventListener listener) {
        eventListener = listener;
        // One listener serves every button here, as well as the line-space group and the theme
        // buttons.
        ToolsBarClickListener click = new ToolsBarClickListener(this, reader);
        titleBar.setLeftClickListener(click);
        int[] ids = {R.id.reader_font_smaller, R.id.reader_font_bigger, R.id.reader_prev_chapter,
                R.id.reader_next_chapter, R.id.reader_month_ticket};
        for (int id : ids) {
            findViewById(id).setOnClickListener(click);
        }
        float space = AppConfig.getLineSpace();
        // Floats are compared exactly: 1 checks small, 1.5 checks large, and any other stored
        // value, such as 1.25, checks middle. The check runs before the listener is set below, so
        // restoring the stored choice does not call setLineSpacing.
        lineSpaceGroup.check(space == 1f ? R.id.reader_line_space_small
                : space == 1.5f ? R.id.reader_line_space_large : R.id.reader_line_space_middle);
        lineSpaceGroup.setOnCheckedChangeListener(click);
        LinearLayout themes = (LinearLayout) findViewById(R.id.reader_themes);
        // Adds one equal-width button per background colour, labelled 1, 2, 3 and so on;
        // textColors needs at least as many entries. The Integer tag holding the index is how
        // ToolsBarClickListener tells a theme button from the other buttons.
        for (int i = 0; i < ReaderThemeConfig.backgroundColors.length; i++) {
            Button theme = new Button(getContext());
            theme.setBackgroundColor(ReaderThemeConfig.backgroundColors[i]);
            theme.setTextColor(ReaderThemeConfig.textColors[i]);
            theme.setText(String.valueOf(i + 1));
            theme.setTag(Integer.valueOf(i));
            theme.setOnClickListener(click);
            themes.addView(theme, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        bottomBar.setDayButtonBackground(!reader.nightMode);
    }

    /**
     * Shows the bars with no panel open, or hides them after a short fade.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // Panels are closed and checks cleared first, so the bars always reopen in their plain
            // state.
            showPanel(null);
            bottomBar.clearChecks();
            setVisibility(View.VISIBLE);
        } else if (getVisibility() == View.VISIBLE) {
            startAnimation(hideAnimation);
        }
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Cancels any running fade before the bar is set to GONE at once.
        clearAnimation();
        setVisibility(View.GONE);
    }

    void showPanel(View panel) {
        // Panels are compared by identity; null, or any other view, hides all three.
        indicatorBar.setVisibility(panel == indicatorBar ? View.VISIBLE : View.GONE);
        settingsPanel.setVisibility(panel == settingsPanel ? View.VISIBLE : View.GONE);
        morePanel.setVisibility(panel == morePanel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBottomBarClick(ReaderButton button, boolean checked) {
        switch (button) {
        case PROGRESSBUTTON:
            // Unchecking the button closes its panel.
            showPanel(checked ? indicatorBar : null);
            break;
        case DISPLAYBUTTON:
            showPanel(checked ? settingsPanel : null);
            break;
        case MOREBUTTON:
            showPanel(checked ? morePanel : null);
            break;
        case PLAYBUTTON:
            showPanel(null);
            eventListener.onTogglePause(button);
            break;
        case DAYMODEBUTTON:
            showPanel(null);
            // Needs the view's context to be the BookReader activity. The button background is set
            // from the mode after the toggle.
            BookReader reader = (BookReader) getContext();
            reader.setNightMode(!reader.nightMode);
            bottomBar.setDayButtonBackground(!reader.nightMode);
            break;
        default:
            break;
        }
    }
}

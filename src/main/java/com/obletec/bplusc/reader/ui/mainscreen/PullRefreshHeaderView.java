/*
 * Header drawn above pull-to-refresh content, showing an arrow, a spinning loading icon, a tip and
 * the time since the last successful refresh. PullRefreshLayout drives it by calling setState as
 * the user drags and releases, and setState swaps icon visibility, starts rotation animations and
 * sets the tip text. Entering STATE_LOADING posts a message to RefreshMessageHandler, which calls
 * the listener's pullRefreshStart from the handler's queue rather than inside setState. On success
 * the layout calls updateLastUpdateTime and then moves the header back to STATE_IDLE, the only
 * state allowed to follow loading.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavio.client.R;

public class PullRefreshHeaderView extends RelativeLayout {
    private final int        mode;

    /**
     * Starts idle and is changed only through setState.
     */
    private PullState        state = PullState.STATE_IDLE;
    /**
     * Package-private so RefreshMessageHandler can read it; it may be null, which that handler
     * checks.
     */
    PullRefreshListener      listener;

    private RotateAnimation  rotateDownAnim;
    private RotateAnimation  rotateUpAnim;
    private RotateAnimation  loadingAnim;

    private ImageView        arrowUpIcon;
    private ImageView        arrowDownIcon;
    private ImageView        loadingIcon;
    private TextView         tipText;
    private TextView         lastUpdateText;
    /**
     * Zero means never refreshed; formatLastUpdateTime then returns null and leaves the time text
     * hidden.
     */
    private long             lastUpdateTime = 0;

    private Context          context;
    /**
     * Created with the view using the no-argument Handler constructor, so it binds to the looper
     * of the thread that builds the view.
     */
    private Handler          refreshHandler = new RefreshMessageHandler(this);

    public PullRefreshHeaderView(Context context, PullRefreshListener listener) {
        super(context);
        this.mode = 1;

        this.context = context;
        this.listener = listener;

        initAnimations();
        initViews();
    }

    /**
     * Both arrow animations turn 180 degrees about the icon centre in 250 ms and keep their end
     * pose through setFillAfter; the loading spin turns a full 360 degrees each second and repeats
     * until cleared.
     */
    private void initAnimations() {
        // 往下拉提示图标旋转动画
        rotateDownAnim = new RotateAnimation(0.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnim.setInterpolator(new LinearInterpolator());
        rotateDownAnim.setDuration(250);
        rotateDownAnim.setFillAfter(true);

        // 松开提示图标旋转动画
        rotateUpAnim = new RotateAnimation(0.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateUpAnim.setInterpolator(new LinearInterpolator());
        rotateUpAnim.setDuration(250);
        rotateUpAnim.setFillAfter(true);

        // 正在加载图标旋转动画
        loadingAnim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        loadingAnim.setInterpolator(new LinearInterpolator());
        loadingAnim.setDuration(1000);
        loadingAnim.setRepeatMode(Animation.RESTART);
        loadingAnim.setRepeatCount(Animation.INFINITE);
    }

    /**
     * The three icons share one LayoutParams, so they sit in the same spot on the left, vertically
     * centred, and only visibility decides which one shows; at start only the down arrow and the
     * tip text are visible.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        // 设置组件的背景色
        setBackgroundColor(getResources().getColor(R.color.background_color_oct));

        // 提示图标的样式
        int sideLength = (int) getResources().getDimension(
                R.dimen.pull_refresh_view_operation_tip_icon_sidelength);
        int marginLeft = (int) getResources().getDimension(
                R.dimen.pull_refresh_view_operation_tip_icon_margin_left);

        // 加载文本的样式
        int tipTextMarginTop = (int) getResources().getDimension(
                R.dimen.pull_refresh_view_operation_tip_text_margin_top);
        // 上次更新时间的样式
        int timeTextMarginTop = (int) getResources().getDimension(
                R.dimen.pull_refresh_view_last_update_time_text_margin_top);

        // 三个提示图标共用的布局
        LayoutParams icon_rlp = new LayoutParams(sideLength, sideLength);
        icon_rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        icon_rlp.setMargins(marginLeft, 0, 0, 0);

        // 往下拉提示图标
        arrowDownIcon = new ImageView(context);
        arrowDownIcon.setLayoutParams(icon_rlp);
        arrowDownIcon.setBackgroundResource(R.drawable.header_view_icon_down);

        // 松开提示图标
        arrowUpIcon = new ImageView(context);
        arrowUpIcon.setLayoutParams(icon_rlp);
        arrowUpIcon.setBackgroundResource(R.drawable.header_view_icon_up);
        arrowUpIcon.setVisibility(View.INVISIBLE);

        // 正在加载图标
        loadingIcon = new ImageView(context);
        loadingIcon.setLayoutParams(icon_rlp);
        loadingIcon.setBackgroundResource(R.drawable.header_view_icon_loading);
        loadingIcon.setVisibility(View.INVISIBLE);

        // 加载提示文字布局
        LayoutParams tip_text_rlp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tip_text_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tip_text_rlp.setMargins(0, tipTextMarginTop, 0, 0);
        tipText = new TextView(context);
        // The time text below anchors to this id through the BELOW rule, so the two values must
        // stay the same.
        tipText.setId(1);
        tipText.setLayoutParams(tip_text_rlp);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // 上次更新时间布局
        LayoutParams lut_text_rlp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lut_text_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lut_text_rlp.addRule(RelativeLayout.BELOW, 1);
        lut_text_rlp.setMargins(0, timeTextMarginTop, 0, 0);
        lastUpdateText = new TextView(context);
        lastUpdateText.setLayoutParams(lut_text_rlp);
        lastUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        lastUpdateText.setVisibility(View.INVISIBLE);

        // 添加组件
        addView(arrowUpIcon);
        // Children are added in this order, so later ones draw over earlier ones where they
        // overlap.
        addView(arrowDownIcon);
        addView(loadingIcon);
        addView(tipText);
        addView(lastUpdateText);
    }

    /**
     * 生成上次更新时间的描述文本，从未更新过时返回 null
     */
    private String formatLastUpdateTime() {
        String lastUpdateString = null;
        if (lastUpdateTime == 0) {
            return lastUpdateString;
        } else {
            // The time text becomes visible on the first pull after any successful refresh and
            // stays visible, since nothing in this class hides it again.
            lastUpdateText.setVisibility(View.VISIBLE);
        }

        long currentTime = System.currentTimeMillis();
        // Elapsed milliseconds since the last successful refresh; if the clock is set backwards
        // the value is negative, and it falls into the first bucket.
        long timeInterval = currentTime - lastUpdateTime;

        // Buckets use truncating division: up to 60000 ms uses the default text; 150000 ms gives
        // 150000/60000 = 2, so "2" plus the minute unit plus the suffix; 7200000 ms gives 2 hours;
        // 90000000 ms gives 1 day.
        if (timeInterval <= 1 * DateUtils.MINUTE_IN_MILLIS) {
            // 小于等于1分钟
            lastUpdateString = getResources().getString(
                    R.string.pull_refresh_last_update_time_default);
        } else if (timeInterval > 1 * DateUtils.MINUTE_IN_MILLIS && timeInterval < 1 * DateUtils.HOUR_IN_MILLIS) {
            // 大于1分钟并且小于一个小时
            String time = (int) (timeInterval / DateUtils.MINUTE_IN_MILLIS)
                    + getResources().getString(
                            R.string.pull_refresh_last_update_time_unit_minute);
            lastUpdateString = time
                    + getResources().getString(
                            R.string.pull_refresh_last_update_time_suffix);
        } else if (timeInterval >= 1 * DateUtils.HOUR_IN_MILLIS && timeInterval < 24 * DateUtils.HOUR_IN_MILLIS) {
            // 大于等于一个小时并且小于一天
            String time = (int) (timeInterval / DateUtils.HOUR_IN_MILLIS)
                    + getResources().getString(
                            R.string.pull_refresh_last_update_time_unit_hour);
            lastUpdateString = time
                    + getResources().getString(
                            R.string.pull_refresh_last_update_time_suffix);
        } else {
            // 大于等于一天
            String time = (int) (timeInterval / DateUtils.DAY_IN_MILLIS)
                    + getResources().getString(
                            R.string.pull_refresh_last_update_time_unit_day);
            lastUpdateString = time
                    + getResources().getString(
                            R.string.pull_refresh_last_update_time_suffix);

        }

        return lastUpdateString;
    }

    /**
     * 更新上次更新时间
     */
    public void updateLastUpdateTime() {
        // Only records the time; the text is rebuilt the next time setState moves from IDLE to
        // DOWN.
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * 设置组件的状态
     */
    public void setState(PullState value) {
        // A call with the current state does nothing, so the layout can call this on every move
        // event without restarting animations.
        if (state == value) {
            return;
        }

        // While loading, every request except IDLE is ignored, so drags during a refresh cannot
        // change the header until refreshComplete resets it.
        if (state == PullState.STATE_LOADING && value != PullState.STATE_IDLE) {
            return;
        }

        switch (value) {
            // The listener is reached through message 0 rather than a direct call; when setState
            // runs on the handler's thread, state is already LOADING by the time pullRefreshStart
            // runs.
            case STATE_LOADING:
                // 停掉往下拉提示图标的动画并隐藏
                arrowDownIcon.clearAnimation();
                arrowDownIcon.setVisibility(View.INVISIBLE);

                // 显示并启动正在加载图标的动画
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(loadingAnim);

                // 设置提示文本信息
                tipText.setText(getResources().getString(
                        R.string.pull_refresh_operation_tip_refreshing));
                // 通知开始刷新数据
                refreshHandler.sendEmptyMessage(0);
                break;
            // Going idle hides the spinner and the up arrow but leaves the down arrow and the tip
            // text as they are.
            case STATE_IDLE:
                // 停掉正在加载图标的动画并隐藏
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.INVISIBLE);
                // 停掉松开提示图标的动画并隐藏
                arrowUpIcon.clearAnimation();
                arrowUpIcon.setVisibility(View.INVISIBLE);
                break;
            // The previous state can only be IDLE or UP here, because equal states and LOADING
            // return early; from UP the down arrow hides and the up arrow shows with its rotation,
            // so the icons swap as the pull drops back under the threshold.
            case STATE_DOWN:
                if (state == PullState.STATE_IDLE) {
                    // 显示往下拉提示图标
                    arrowDownIcon.setVisibility(View.VISIBLE);
                    // 显示上次更新时间
                    lastUpdateText.setText(formatLastUpdateTime());
                } else if (state == PullState.STATE_UP) {
                    // 停掉松开提示图标的动画并隐藏
                    arrowDownIcon.clearAnimation();
                    arrowDownIcon.setVisibility(View.INVISIBLE);
                    // 显示往下拉提示图标
                    arrowUpIcon.setVisibility(View.VISIBLE);
                    // 启动往下拉提示图标的动画
                    arrowUpIcon.startAnimation(rotateUpAnim);
                }
                // 设置提示文本信息
                tipText.setText(getResources().getString(
                        R.string.pull_refresh_operation_tip_pulldown));
                break;
            // Crossing the threshold hides the up arrow and shows the down arrow turned 180
            // degrees, a pose it keeps because of fill-after, together with the release tip.
            case STATE_UP:
                // 停掉向上箭头图标的动画并隐藏
                arrowUpIcon.clearAnimation();
                arrowUpIcon.setVisibility(View.INVISIBLE);
                // 显示向下箭头图标
                arrowDownIcon.setVisibility(View.VISIBLE);
                // 启动向下箭头图标的旋转动画
                arrowDownIcon.startAnimation(rotateDownAnim);

                // 设置提示文本信息
                tipText.setText(getResources().getString(
                        R.string.pull_refresh_operation_tip_loosen));
                break;
        }

        // The state is stored only after the switch, so each case can still compare against the
        // previous state.
        state = value;
    }

    /**
     * 获取组件的状态
     */
    public PullState getState() {
        return state;
    }
}

/*
 * Container that stacks a PullRefreshHeaderView above one content view and lets the user pull the
 * content down to trigger a refresh. onInterceptTouchEvent decides whether a gesture is a vertical
 * pull at the top of the content or a scroll to pass on to the child; once it intercepts,
 * onTouchEvent scrolls this layout to negative Y values and sets the header state from the
 * distance pulled. A release past the header height starts loading and settles with the header in
 * view; the owner must then call refreshComplete to scroll back and return the header to idle.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.obletec.bplusc.controls.BlockListView;
import com.norsavio.client.R;

/*
 * 
 * There are few journeys that compute-scroll will be called: 1. when
 * start-scroll be called. 2. when invalidate be called.
 */
public class PullRefreshLayout extends ViewGroup {
    private Context                   context;
    /**
     * Header height in pixels, read from resources; it is also the pull distance that arms a
     * refresh.
     */
    private int                       headerHeight;

    private Scroller                  scroller;
    private ViewConfiguration         viewConfig;

    /**
     * Shared between steps: interception stores the press point here, while onTouchEvent
     * overwrites downY on every move to get per-event deltas.
     */
    private float                     downX;
    private float                     downY;
    private int                       touchSlop;
    /**
     * Last scroll Y set during a drag, always zero or negative; ACTION_UP reads it to choose
     * between loading and reset.
     */
    private int                       scrollOffset;
    /**
     * Holds one of the three mode constants; once set during interception it is kept on later
     * moves, so a classified gesture stays dragging or scrolling until the next press.
     */
    private int                       touchMode;

    private final int                 loadScrollDuration   = 200;
    private final int                 resetScrollDuration  = 150;
    private final int                 modeNone             = 0;
    private final int                 modeDragging         = 1;
    private final int                 modeScrolling        = 2;

    private View                      contentView;
    private PullRefreshHeaderView     header;
    /**
     * View whose scroll position decides whether the content is at its top; it may differ from
     * contentView.
     */
    private View                      scrollTarget;


    public PullRefreshLayout(Context context, View contentView, PullRefreshListener listener) {
        // Uses the content view itself as the scroll target.
        this(context, contentView, contentView, listener);
    }


    public PullRefreshLayout(Context context, View contentView, View scrollTarget, PullRefreshListener listener) {
        super(context);
        this.context = context;

        header = new PullRefreshHeaderView(context, listener);
        this.contentView = contentView;
        this.scrollTarget = scrollTarget;

        initScroller();
        // Must run after the header is created, since it adds the header as child 0 and the
        // content as child 1, which onMeasure and onLayout rely on.
        rebuildChildren();
    }


    private void initScroller() {
        scroller = new Scroller(context, new LinearInterpolator());
        viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();

        // Get the header visible height
        headerHeight = (int) context.getResources().getDimension(R.dimen.pull_refresh_view_header_height);
    }


    /**
     * Do a smooth scroll
     * 
     * @param destX
     * @param destY
     * @param duration
     */
    private void smoothScrollTo(int destX, int destY, int duration) {
        // startScroll only records the motion and invalidate causes computeScroll to step it; for
        // example, from scrollY -300 to 0 the Scroller covers a delta of 300 over the duration.
        int startX = getScrollX();
        int startY = getScrollY();
        final int delatX = destX - startX;
        final int delatY = destY - startY;

        scroller.startScroll(startX, startY, delatX, delatY, duration);
        invalidate();
    }


    /**
     * Rebuild the parent container with header view
     */
    private void rebuildChildren() {
        // Child order matters: onMeasure gives index 0 the header height and index 1 the full
        // layout height.
        removeAllViews();
        addView(header);
        addView(contentView);
    }


    /**
     * Data refresh is over, reset its status
     * 
     * @param isSuccess
     *            load data complete successfully or not
     */
    public void refreshComplete(boolean isSuccess) {
        // The time is updated even when no load is running, but scrolling back and the idle reset
        // happen only from LOADING, so a call with no refresh in progress leaves the position and
        // header state alone.
        if (isSuccess) {
            // 更新上次更新时间
            header.updateLastUpdateTime();
        }
        if (header.getState() == PullState.STATE_LOADING) {
            smoothScrollTo(0, 0, resetScrollDuration);
            header.setState(PullState.STATE_IDLE);
        }

    }


    @Override
    public void computeScroll() {
        // True while the animation runs; each pass moves the view and requests another draw, so
        // the loop stops on its own when the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }


    /**
     * Intercept touch event
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // while the scroller is still animating, keep intercepting
        boolean isIntercept = true;
        final int action = event.getAction();

        // While the Scroller animates, this returns true without reading the event, so the touch
        // goes to onTouchEvent, whose ACTION_DOWN stops the animation. After that, a gesture
        // already classified skips the checks below: scrolling moves go to the child, dragging
        // moves to this layout.
        if (scroller.isFinished()) {
            // if is scrolling, do not intercept touch event
            if (action == MotionEvent.ACTION_MOVE
                    && touchMode == modeScrolling) {
                return false;
            } else if (action == MotionEvent.ACTION_MOVE
                    && touchMode == modeDragging) {
                return true;
            }

            float curX = event.getX();
            float curY = event.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = modeNone;

                    downX = curX;
                    downY = curY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float horDifference = downX - curX;
                    float verDifference = downY - curY;

                    // Checks in order: already pulled open means drag; content scrolled away from
                    // its top means scroll; a downward move past touch slop that is more vertical
                    // than horizontal means drag; a sideways move past slop means scroll. With
                    // slop 16, moving 30 down and 5 across gives verDifference -30 < -16 and 30 >
                    // 5, so it drags.
                    if (getScrollY() < 0) {
                        touchMode = modeDragging;
                    } else if ((scrollTarget instanceof BlockListView && ((BlockListView) scrollTarget)
                            .getListScrollY() > 0)
                            || ((!(scrollTarget instanceof BlockListView)) && scrollTarget
                                    .getScrollY() > 0)) {
                        touchMode = modeScrolling;
                    } else if (verDifference < -touchSlop
                            && Math.abs(verDifference) > Math
                                    .abs(horDifference)) {
                        touchMode = modeDragging;
                    } else if (Math.abs(horDifference) > touchSlop) {
                        touchMode = modeScrolling;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchMode = modeNone;
                    break;
            }

            // Only a drag takes the gesture from the child.
            isIntercept = (touchMode == modeDragging) ? true : false;
        }

        return isIntercept;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Starting at minus the header height puts the header just above the visible area and the
        // content at the top, so scrolling to -headerHeight shows the whole header.
        int top = -headerHeight;
        int left = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child_View = null;
        // The layout takes the full size offered; each child gets its exact width, the header its
        // fixed height and the content the layout's height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                MeasureSpec.EXACTLY);
        height = MeasureSpec.UNSPECIFIED;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            child_View = getChildAt(i);
            if (i == 0) {
                height = MeasureSpec.makeMeasureSpec(headerHeight,
                        MeasureSpec.EXACTLY);
            } else if (i == 1) {
                height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                        MeasureSpec.EXACTLY);
            }
            child_View.measure(width, height);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float event_y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops any running settle animation, so the finger takes over from
                // the current position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downY = event_y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event; downY then moves to the current point so the
                // next move is measured from here.
                float off = downY - event_y;
                float newScrollY;

                downY = event_y;

                // Upward motion scrolls one to one and downward motion at half rate, which makes
                // the pull resist: from scrollY -40, a 20-pixel move down gives -40 + (-20)/2 =
                // -50.
                if (off > 0) {
                    newScrollY = getScrollY() + off;
                } else {
                    newScrollY = getScrollY() + off / 2;
                }

                // Clamped at 0, so a drag through this layout never scrolls the content above its
                // top.
                scrollOffset = (newScrollY > 0) ? 0 : Math.round(newScrollY);
                scrollTo(0, scrollOffset);

                // With headerHeight 100, an offset of -120 gives UP (release to refresh) and -80
                // gives DOWN; exactly -100 still gives DOWN because the test is strict.
                if (scrollOffset < -headerHeight) {
                    header.setState(PullState.STATE_UP);
                } else {
                    header.setState(PullState.STATE_DOWN);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Past the header height, release starts loading and settles with the header fully
                // shown in 200 ms; otherwise the header goes idle and springs back to 0 in 150 ms.
                if (scrollOffset < -headerHeight) {
                    header.setState(PullState.STATE_LOADING);
                    smoothScrollTo(0, -headerHeight, loadScrollDuration);
                } else {
                    header.setState(PullState.STATE_IDLE);
                    smoothScrollTo(0, 0, resetScrollDuration);
                }
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}

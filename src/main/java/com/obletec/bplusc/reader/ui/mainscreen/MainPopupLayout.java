package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The main screens' drawer: child 0 is the channel list, as wide as the drawer; child 1 is the
 * content, which slides right by that width to show the list. A horizontal swipe or
 * toggleDrawer opens and closes it; each change is broadcast as MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCH
 * or _IS_CONTENT_DISPLAY, and opening also sends the dismiss action, so popups over the content
 * close. While a page handles a touch itself (MAIN_SCREEN_ABANDON_INTERCEPT_ACTION) swipes are
 * left to it until MAIN_SCREEN_RECOVER_INTERCEPT_ACTION.
 */
public class MainPopupLayout extends ViewGroup {
    private static final String ACTION_ABANDON = "MAIN_SCREEN_ABANDON_INTERCEPT_ACTION_listenlistencpxy";
    private static final String ACTION_RECOVER = "MAIN_SCREEN_RECOVER_INTERCEPT_ACTION_listenlistencpxy";
    private static final int DURATION = 250;

    private final int drawerWidth;
    private final int touchSlop;
    private final Scroller scroller;
    private String dismissAction;
    private boolean open;
    private boolean intercept = true;
    private boolean dragging;
    private float downX;
    private float downY;
    /** How far the content is moved right, from 0 (closed) to drawerWidth (open). */
    private int offset;

    private BroadcastReceiver interceptReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intercept = ACTION_RECOVER.equals(intent.getAction());
        }
    };

    public MainPopupLayout(Context context, int drawerWidth) {
        super(context);
        this.drawerWidth = drawerWidth;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        IntentFilter filter = new IntentFilter(ACTION_ABANDON);
        filter.addAction(ACTION_RECOVER);
        context.registerReceiver(interceptReceiver, filter);
    }

    public void setDismissAction(String action) {
        dismissAction = action;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof MainScreenContentView) {
            ((MainScreenContentView) child).attachContent();
        }
    }

    public boolean isChannelMenuOpen() {
        return open;
    }

    public void toggleDrawer() {
        if (open) {
            closeChannelMenu();
        } else {
            openChannelMenu();
        }
    }

    private void openChannelMenu() {
        open = true;
        if (dismissAction != null) {
            getContext().sendBroadcast(new Intent(dismissAction));
        }
        getContext().sendBroadcast(new Intent("MAIN_SCREEN_VIEW_MODE_IS_CHANNEL_SWITCH_listenlistencpxy"));
        slideTo(drawerWidth);
    }

    public void closeChannelMenu() {
        open = false;
        getContext().sendBroadcast(new Intent("MAIN_SCREEN_VIEW_MODE_IS_CONTENT_DISPLAY_listenlistencpxy"));
        slideTo(0);
    }

    /**
     * Shows the content at once, without the slide.
     */
    public void showContentDisplay() {
        closeChannelMenu();
        scroller.abortAnimation();
        offset = 0;
        requestLayout();
    }

    private void slideTo(int target) {
        scroller.forceFinished(true);
        scroller.startScroll(offset, 0, target - offset, 0, DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            requestLayout();
            postInvalidate();
        }
    }

    public void release() {
        try {
            getContext().unregisterReceiver(interceptReceiver);
        } catch (IllegalArgumentException e) {
            // already released
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            // A tap on the content beside the open list closes it.
            return open && downX >= offset;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (intercept && Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)
                    && (dx > 0) != open) {
                dragging = true;
            }
            return dragging;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (dragging ? dx < 0 : open) {
                closeChannelMenu();
            } else if (dragging) {
                openChannelMenu();
            }
            dragging = false;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            int childWidth = i == 0 ? Math.min(drawerWidth, width) : width;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = i == 0 ? 0 : offset;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}

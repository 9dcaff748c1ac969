package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the reader's page view over the page background colour and turns its pages with the
 * touches the page view leaves: a tap on the left third turns back, on the right third forward
 * (the middle is a click of the layout); a drag turns the way it goes and is cancelled when let
 * go within a quarter of the width. The listener moves the page and gives the picture of the
 * page turned to; while the page is dragged, the page left slides away over it (forward) or it
 * slides in over the page left (back).
 */
public class PageLayout extends FrameLayout {
    private View mPageView;
    private OnPageFlipListener mListener;
    private Bitmap mFlipBitmap;
    private Bitmap mPageBitmap;
    private int mFlipDirect;
    private float mDownX;
    private float mOffsetX;
    private boolean mFlipping;
    private final int mTouchSlop;

    public PageLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * Replaces the page view; null leaves the layout empty.
     */
    public void setPageView(View pageView) {
        if (mPageView != null) {
            removeView(mPageView);
        }
        mPageView = pageView;
        if (pageView != null) {
            addView(pageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnPageFlipListener(OnPageFlipListener listener) {
        mListener = listener;
    }

    public void setPageBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * True while a page is being turned.
     */
    public boolean isBusy() {
        return mFlipping;
    }

    /**
     * Draws the page again; with done, a turn still shown ends.
     */
    public void updateState(boolean done) {
        if (done) {
            mFlipping = false;
        }
        invalidate();
    }

    /**
     * Turns one page at once, with no picture of the turn: direct 1 back, 2 forward.
     */
    public void turnPage(int direct) {
        if (mListener == null || mFlipping) {
            return;
        }
        mListener.onPageTurned(direct);
        mListener.onFlipFinished();
        release();
    }

    /**
     * Lets go of the picture of the turn.
     */
    public void release() {
        if (mPageBitmap != null) {
            mPageBitmap.recycle();
            mPageBitmap = null;
        }
        mFlipBitmap = null;
        mFlipping = false;
        mOffsetX = 0;
        invalidate();
    }

    /**
     * Keeps a picture of the page shown before the turn, drawn while the page is dragged.
     */
    private void startFlip(int direct) {
        if (getWidth() > 0 && getHeight() > 0) {
            mPageBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(mPageBitmap));
        }
        mFlipping = true;
        mFlipDirect = direct;
        mFlipBitmap = mListener.getPageBitmap(direct);
    }

    private void endFlip(boolean cancelled) {
        if (cancelled) {
            mListener.onFlipCancelled();
        }
        mListener.onFlipFinished();
        release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mFlipping && Math.abs(dx) > mTouchSlop) {
                startFlip(dx < 0 ? 2 : 1);
            }
            if (mFlipping) {
                mOffsetX = dx;
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (mFlipping) {
                endFlip(Math.abs(dx) < getWidth() / 4f);
            } else if (event.getX() < getWidth() / 3f) {
                turnPage(1);
            } else if (event.getX() > getWidth() * 2 / 3f) {
                turnPage(2);
            } else {
                performClick();
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (mFlipping) {
                endFlip(true);
            }
            return true;
        default:
            return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Forward, the page left slides away over the next one; back, the previous page slides
        // in over the page left.
        if (mFlipping && mPageBitmap != null && mFlipBitmap != null && !mFlipBitmap.isRecycled()) {
            if (mFlipDirect == 2) {
                canvas.drawBitmap(mPageBitmap, Math.min(0, mOffsetX), 0, null);
            } else {
                canvas.drawBitmap(mPageBitmap, 0, 0, null);
                canvas.drawBitmap(mFlipBitmap, Math.min(0, mOffsetX - getWidth()), 0, null);
            }
        }
    }
}

/*
 * Reading panel that stacks an HtmlSelectView under a transparent HtmlViewer, both filling the
 * panel so their coordinates line up. It implements LayoutView by sending page content, fonts,
 * colors and spacing to the viewer, and selection calls to the select view, which reads the
 * current page from the viewer handed to it in initView. setLayoutScale gives both views one
 * Margin so the highlight matches the layout.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.layout.nodes.PageEntry;

public class ReadPannel extends RelativeLayout implements LayoutView {
    private ViewGroup.LayoutParams DEFAULT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);

    private HtmlViewer mPageView;

    private HtmlSelectView mSelectView;

    private float mFontSize;

    private float mLineSpace;

    private Context mContext;

    public ReadPannel(Context context) {
        super(context);
        mContext = context;
        this.setLayoutParams(DEFAULT_PARAMS);
        initView();
    }

    private void initView() {
        mPageView = new HtmlViewer(mContext);
        mSelectView = new HtmlSelectView(mContext);
        mSelectView.setPageView(mPageView);
        // Added first, so it is drawn beneath the page view; the viewer's transparent background
        // lets the highlight show through.
        this.addView(mSelectView, DEFAULT_PARAMS);
        this.addView(mPageView, DEFAULT_PARAMS);
        // 设置为透明
        mPageView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Clears and drops both children; afterwards the null-checked methods do nothing, and the
     * others need the children and must not be called.
     */
    @Override
    public void clear() {
        mSelectView.clear();
        mPageView.clear();
        removeAllViews();
        mPageView = null;
        mSelectView = null;
    }

    public void createCacheBitmap() {
        if (mPageView != null) {
            mPageView.createCacheBitmap();
        }
    }

    public void drawPage(Canvas canvas, Object entry) {
        if (mPageView != null) {
            mPageView.drawPage(canvas, (PageEntry) entry);
        }
    }

    public int getCurPageWordCount() {
        return mPageView.getPageLength();
    }

    /**
     * 获取绘制控件的高度
     * 
     * @return
     */
    public float getDrawHeight() {
        return mPageView.getHeight();
    }

    public float getDrawWidth() {
        return mPageView.getWidth();
    }

    @Override
    public Object getLayoutLibrary() {
        return mPageView;
    }

    @Override
    public float getLineHeight() {
        return mPageView.getLineHeight();
    }

    public float getLineSpace() {
        return mLineSpace;
    }

    /**
     * Returns {0, 0} once the select view is gone.
     */
    @Override
    public int[] getLocation() {
        int[] location = new int[2];
        if (mSelectView != null) {
            mSelectView.getLocationOnScreen(location);
        }
        return location;
    }

    public Paint getPaint() {
        return mPageView.getPaint();
    }

    @Override
    public String getSelectText() {
        return mSelectView.getSelectedText();
    }

    public float getTextSize() {
        return mFontSize;
    }

    /**
     * 注册监听
     * 
     * @param observer
     *            监听
     */
    @Override
    public void registSelectObserver(Object observer) {
        mSelectView.registerSelectedNotify((SelectStatusNotify) observer);
    }

    /**
     * A null face falls back to Typeface.DEFAULT.
     */
    public void setDefaultFont(Typeface face) {
        if (face == null) {
            face = Typeface.DEFAULT;
        }
        mPageView.setDefaultFont(face);
    }

    @Override
    public void setDragArea(int dragArea) {
        if (mSelectView != null) {
            mSelectView.setDragArea(dragArea);
        }
    }

    @Override
    public void setFontSize(float fontSize) {
        mFontSize = fontSize;
        mPageView.setTextSize(fontSize);
    }

    /**
     * 设置高亮颜色
     * 
     * @param color
     *            颜色
     */
    public void setHightlightColor(int color) {
        if (mSelectView != null) {
            mSelectView.setHightlightColor(color);
        }
    }

    /**
     * The same Margin goes to both views; the select view uses it to place the highlight's left
     * and right edges.
     */
    @Override
    public void setLayoutScale(int winWidth, int winHeight, float top, float left, float right, float bottom) {
        Margin margin = new Margin(top, left, right, bottom);
        mPageView.setLayoutScale(winWidth, winHeight, margin);
        mSelectView.setLayoutScale(winWidth, winHeight, margin);
    }

    @Override
    public void setLineSpace(float lineSpace) {
        // Kept only so getLineSpace can return it; the viewer receives the value for its own
        // layout.
        mLineSpace = lineSpace;
        mPageView.setLineSpace(0, lineSpace);
    }

    /**
     * 设置是否需要绘制页面
     * 
     * @param bNeedDraw
     */
    public void setNeedDraw(boolean bNeedDraw) {
        if (mPageView != null) {
            mPageView.setNeedDraw(bNeedDraw);
        }
    }

    /**
     * isDirect is ignored; content must be a PageEntry.
     */
    @Override
    public void setPageContent(Object content, boolean isDirect) {
        if (mPageView != null) {
            mPageView.setPageEntry((PageEntry) content);
        }
    }

    public void setPageContent(String text) {
       
    }

    @Override
    public void setSelectAble(boolean selectAble) {
        mSelectView.setSelectAble(selectAble);
    }

    @Override
    public void setTextColor(int color) {
        mPageView.setTextColor(color);
    }

    /**
     * 选择
     * 
     * @param event
     *            屏幕触点
     * @return 是否分发成功
     */
    @Override
    public boolean setTouchSelect(MotionEvent event) {
        // 如果触点不在本控件中直接返回false
        Rect r = new Rect();
        // Only points inside the select view's visible rectangle start a selection; the rest
        // return false without changing state.
        mSelectView.getGlobalVisibleRect(r);
        if (!r.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        int[] location = new int[2];
        mSelectView.getLocationOnScreen(location);
        // The select view's screen position is subtracted from the event's x and y, and the result
        // is passed on as the view-space point.
        location[0] = (int) event.getX() - location[0];
        location[1] = (int) event.getY() - location[1];
        return mSelectView.setTouchSelect(new PointF(location[0], location[1]));
    }

    public void switchDrawCache(boolean useCache) {
        mPageView.switchDrawCache(useCache);
    }

    /**
     * Returns true whenever selection mode is on, whatever the select view does with the event, so
     * the caller treats it as consumed.
     */
    @Override
    public boolean touchEvent(MotionEvent event) {
        if (!mSelectView.isSelectAble()) {
            return false;
        }
        mSelectView.touchEvent(event);
        return true;
    }
}

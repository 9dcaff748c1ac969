/*
 * Draws and tracks a text-selection highlight over a laid-out page. setTouchSelect must run first:
 * it reads the current page's lines from the HtmlViewer, hit-tests the point with getLineAtY and
 * getNodeAtX, anchors both ends on one node, stores the view's screen position and turns selection
 * on. touchEvent then converts raw touch coordinates into view space and moves the begin or end
 * anchor, chosen by setDragArea, keeping begin no later than end. Each change rebuilds the
 * highlight path in calculateSelectArea, which redraws and tells the registered
 * SelectStatusNotify; getSelectedText reads the text between the anchors.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.PageEntry;

import java.util.Iterator;
import java.util.List;

public class HtmlSelectView extends View {
    /**
     * Values for dragArea; with DRAG_NONE, which setSelectAble restores, getLineAtY and getNodeAtX
     * give null for a point in a gap or past the end.
     */
    public static final int DRAG_NONE = -1;

    public static final int DRAG_BEGIN = 0;

    public static final int DRAG_END = 1;

    public static int POINT_END_ERROR = 0;
    /** 托点pickerball的高度 **/
    public final static int PICKER_BALL_HEIGHT = 47;
    /** 托点pickerball的r **/
    public final static int PICKER_BALL_R = 19;
    private static final String TAG = "SelectTextView";
    /** 是否处于选择状态 **/
    private boolean mSelectAble = false;
    /** 拖拽的点 **/
    private int dragArea = DRAG_NONE;
    /** 上一个画的路径 **/
    private Path mLastPath;
    /** 高亮显示笔 **/
    private Paint mSelectedPaint;
    /** 屏幕中页面的坐标 **/
    private int[] mLocation = new int[2];
    /** 起始点 **/
    private PointF mBeginPoint = new PointF(0, 0);
    /** 终止点 **/
    private PointF mEndPoint = new PointF();
    /** 当前坐标x **/
    private float mCurrX;
    /** 当前坐标y **/
    private float mCurrY;
    /** 用来绘制的控件 **/
    private HtmlViewer mPageView;
    /** page entroy **/
    private PageEntry mPageEntry;
    /** lines **/
    private List mLines;
    /** 起始的当前坐标所在的LineInfo **/
    private LayoutInfo mBeginLineInfo;
    /** 截止的当前坐标所在的LineInfo **/
    private LayoutInfo mEndLineInfo;
    /** 起点坐标所在的NodeInfo **/
    private LayoutInfo mBeginNodeInfo;
    /** 截止坐标所在的NodeInfo **/
    private LayoutInfo mEndNodeInfo;
    /** Selection范围变化的通知 **/
    private SelectStatusNotify mNotify;
    /** 页面边距 **/
    private Margin mPageMargin = new Margin(0, 0, 0, 0);
    /** 绘制区域宽 **/
    private int mDrawWidth = 0;
    /** 绘制区域高 **/
    private int mDrawHeight = 0;

    public HtmlSelectView(Context context) {
        super(context);
        init();
    }

    /**
     * Both constructors call init, so the highlight paint exists whether the view is built in code
     * or from XML.
     */
    public HtmlSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 计算选择区域的高亮背景
     */
    private void calculateSelectArea() {
        // 由于每一行都可渲染，因此不需要计算LayoutInfo，只需要当前行的绝对坐标
        float top = mPageMargin.left;
        // The highlight spans the drawing area horizontally: its left edge is the left margin and
        // its right edge adds mDrawWidth from setLayoutScale, e.g. margin 20 and width 680 give 20
        // to 700.
        float right = top + mDrawWidth;
        // 开始和结束行的绝对Y的位置
        float beginLineY = mBeginLineInfo.getPosY();
        float endLineY = mEndLineInfo.getPosY();
        // 在当前行内结束和开始控件的左位置
        float startX = mBeginNodeInfo.getPosX();
        float endX = mEndNodeInfo.getPosX();
        float endElementWidth = mEndNodeInfo.getWidth();
        float beginHeight = mBeginLineInfo.getHeight();
        float endHeight = mEndLineInfo.getHeight();
        // Outlines the selection as a stepped polygon: from the begin node's left on the begin
        // line out to the right edge, down to the end line, in to the end node's right edge, down
        // to the end line's bottom, out to the left edge, up to the begin line's bottom and back.
        // On one line the extra edges collapse, e.g. both lines at y 100 with height 20, startX
        // 30, endX 60 and width 10 fill only the box 30 to 70 by 100 to 120.
        Path newPath = new Path();
        newPath.moveTo(startX, beginLineY);
        newPath.lineTo(right, beginLineY);
        newPath.lineTo(right, endLineY);
        newPath.lineTo(endX + endElementWidth, endLineY);
        newPath.lineTo(endX + endElementWidth, endLineY + endHeight);
        newPath.lineTo(top, endLineY + endHeight);
        newPath.lineTo(top, beginLineY + beginHeight);
        newPath.lineTo(startX, beginLineY + beginHeight);
        newPath.lineTo(startX, beginLineY);
        newPath.close();
        mLastPath = newPath;
        // 记录起始点和终止点坐标
        mBeginPoint.x = startX;
        mBeginPoint.y = beginLineY + beginHeight;
        mEndPoint.x = endX;
        mEndPoint.y = endLineY + endHeight;
        // 重画高亮区域
        invalidate();
        if (mNotify != null) {
            // Listeners get copies, and the end point is moved to the end node's right edge, so
            // the example above reports (30, 120) and (70, 120).
            PointF beginPoint = new PointF(mBeginPoint.x, mBeginPoint.y);
            PointF endPoint = new PointF(mEndPoint.x + endElementWidth, mEndPoint.y);
            mNotify.onSelectAreaChanged(beginPoint, beginHeight, endPoint, endHeight);
        }
    }

    /**
     * 绘制选中文本的高亮区域
     */
    private void drawSelectArea(Canvas canvas) {
        // Null after setSelectAble, so nothing is drawn until the next calculateSelectArea.
        if (mLastPath != null) {
            // 绘制高亮文本
            canvas.drawPath(mLastPath, mSelectedPaint);
        }

    }

    /**
     * 获取y坐标所在的行
     */
    private LayoutableNode getLineAtY(float y) {
        // Returns the first line whose bottom is below y, so mLines is scanned in top-to-bottom
        // order. If y falls in the gap above that line, DRAG_END takes the previous line (the
        // first line when there is none), DRAG_BEGIN takes this line, and DRAG_NONE gives null.
        // Below every line a drag takes the last line; with no lines the result is null.
        LayoutableNode ret = null;
        Iterator it = mLines.iterator();
        // i counts the lines already passed, so mLines.get(i - 1) is the line just above the
        // current one.
        int i = 0;
        while (it.hasNext()) {
            LayoutableNode o = (LayoutableNode) it.next();
            CustomizeNode v = (CustomizeNode) o;
            LayoutInfo lineInfo = v.getLayoutInfo();
            float currTop = lineInfo.getPosY();
            // y坐标在此范围内
            if (currTop + lineInfo.getHeight() > y) {
                if (currTop > y) {
                    switch (dragArea) {
                    case DRAG_END:
                        // 选择了上一行; above the first line the end stays on the first line.
                        ret = i > 0 ? (LayoutableNode) mLines.get(i - 1) : o;
                        break;
                    case DRAG_NONE:
                        // 异常情况
                        break;
                    default:
                        ret = o;
                        break;
                    }

                } else {
                    ret = o;
                }
                return ret;
            }
            i++;
        }
        switch (dragArea) {
        case DRAG_NONE:
            // 异常情况
            break;
        default:
            // 选择最后一行, if the page has any.
            if (i > 0) {
                ret = (LayoutableNode) mLines.get(i - 1);
            }
            break;
        }
        return ret;

    }

    /**
     * 根据点坐标和行节点获取点所对应的Element
     */
    private LayoutableNode getNodeAtX(LayoutableNode line, float x) {
        // Scans the line's drawn children left to right. A point left of a node resolves to the
        // node before it, or to the first node when none precedes; a point inside a node's span,
        // right edge included, picks that node. Example: nodes at 0 and 12, each 10 wide: x 5
        // gives the first, x 11 falls in the gap and also gives the first, x 15 gives the second.
        if (line != null) {
            List children = line.getChildrenToDraw();
            Iterator it = children.iterator();
            int i = 0;
            while (it.hasNext()) {
                LayoutableNode o = (LayoutableNode) it.next();
                CustomizeNode v = (CustomizeNode) o;
                LayoutInfo lineInfo = v.getLayoutInfo();
                float currLeft = lineInfo.getPosX();
                float width = lineInfo.getWidth();
                if (currLeft > x) {
                    // 取前一个节点，位于第一个节点之前时取第一个节点
                    if (i <= 0) {
                        i++;
                    }
                    return (LayoutableNode) children.get(i - 1);
                }

                if (currLeft + width >= x) // Node的绘制范围
                {
                    return o;
                }
                i++;
            }
            // Past the last node only an active drag keeps a node; with DRAG_NONE callers get null
            // and treat the point as a miss.
            switch (dragArea) {
            case DRAG_BEGIN:
            case DRAG_END:
                // 选择该行最后一个节点
                return (LayoutableNode) children.get(i - 1);
            case DRAG_NONE:
            default:
                // 异常情况
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Fill paint used by drawSelectArea; setHightlightColor changes only its color.
     */
    private void init() {
        mSelectedPaint = new Paint();
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setColor(Color.rgb(174, 231, 232));
    }

    /**
     * Drops the page, layout, paint and location references, so the view can no longer run a
     * selection unless they are set again.
     */
    public void clear() {
        mSelectedPaint = null;
        mLastPath = null;
        mLocation = null;
        mPageView = null;
        mPageEntry = null;
        mLines = null;
        mBeginLineInfo = null;
        mEndLineInfo = null;
        mBeginNodeInfo = null;
        mEndNodeInfo = null;
        mPageMargin = null;
    }

    /**
     * Uses each anchor node's position among its line's drawn children as a character offset into
     * that line's text, so each child stands for one character. Across lines it joins the begin
     * line from the begin node on, each full line between, and the end line up to and including
     * the end node; on one line it takes begin through end inclusive, e.g. offsets 2 and 4 of
     * "abcdef" give "cde". Needs the anchors set by setTouchSelect.
     */
    public String getSelectedText() {
        LayoutableNode startLine = mBeginLineInfo.getOwner();
        List startChildren = startLine.getChildrenToDraw();
        LayoutableNode endLine = mEndLineInfo.getOwner();
        List endChildren = endLine.getChildrenToDraw();
        LayoutableNode beginNode = mBeginNodeInfo.getOwner();
        LayoutableNode endNode = mEndNodeInfo.getOwner();
        int beginLineIndex = mLines.indexOf(startLine);
        int endLineIndex = mLines.indexOf(endLine);
        int beginCharIndex = startChildren.indexOf(beginNode);
        int endCharIndex = endChildren.indexOf(endNode);
        String beginText = mBeginLineInfo.getText();
        String selectedStr;
        if (beginLineIndex != endLineIndex) {
            StringBuffer tempBuffer = new StringBuffer();

            tempBuffer.append(beginText.substring(beginCharIndex));
            // Middle lines are appended whole, with no separator between lines.
            for (int i = beginLineIndex + 1; i < endLineIndex; i++) {
                CustomizeNode nextLine = (CustomizeNode) mLines.get(i);
                LayoutInfo nextInfo = nextLine.getLayoutInfo();
                tempBuffer.append(nextInfo.getText());
            }
            tempBuffer.append(mEndLineInfo.getText().substring(0, endCharIndex + 1));
            selectedStr = tempBuffer.toString();
        } else {
            selectedStr = beginText.substring(beginCharIndex, endCharIndex + 1);
        }

        // 删除特殊字符
        selectedStr = selectedStr.replaceAll("\uE004", "");
        return selectedStr;
    }

    public boolean isSelectAble() {
        return mSelectAble;
    }

    /**
     * The highlight is painted before the view's own drawing; in ReadPannel this view sits under
     * the transparent page view, so the text stays on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mSelectAble) {
            drawSelectArea(canvas); 
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void registerSelectedNotify(SelectStatusNotify l) {
        mNotify = l;
    }

    /**
     * Takes DRAG_BEGIN, DRAG_END or DRAG_NONE; set it before a move so touchEvent knows which
     * anchor follows the finger.
     */
    public void setDragArea(int dragArea) {
        this.dragArea = dragArea;
    }

    public void setHightlightColor(int color) {
        mSelectedPaint.setColor(color);
    }

    /**
     * Keeps the margin object and the drawable size, e.g. 720 by 1280 with side margins of 20 and
     * top and bottom margins of 30 gives 680 by 1220, truncated to int.
     */
    public void setLayoutScale(int screenWidth, int screenHeight, Margin margin) {
        this.mPageMargin = margin;
        mDrawWidth = (int) (screenWidth - margin.left - margin.right);
        mDrawHeight = (int) (screenHeight - margin.top - margin.bottom);
    }

    /**
     * 设置外部的Layout View
     * 
     * @param pageView
     */
    public void setPageView(HtmlViewer pageView) {
        mPageView = pageView;
    }

    /**
     * Resets the drag to DRAG_NONE and drops the drawn path but keeps the anchors, so turning
     * selection on here shows nothing until the next calculation.
     */
    public void setSelectAble(boolean selectAble) {
        dragArea = DRAG_NONE;
        mLastPath = null;
        mSelectAble = selectAble;
        invalidate();
    }

    /**
     * Starts a selection at a point in this view's coordinates. Returns false with no viewer, no
     * current page, or no node at the point; otherwise both anchors sit on the hit node.
     */
    public boolean setTouchSelect(PointF point) {
        if (mPageView == null) {
            return false;
        }
        mPageEntry = mPageView.getCurPagaEntry();
        if (mPageEntry == null) {
            return false;
        }
        // Lines are refreshed here, so later drags hit-test against the page shown when the
        // selection started.
        mLines = mPageEntry.getLines();
        LayoutableNode currLine = getLineAtY(point.y);
        LayoutableNode currNode = getNodeAtX(currLine, point.x);

        if (currNode != null) {
            mBeginLineInfo = ((CustomizeNode) currLine).getLayoutInfo();
            mEndLineInfo = mBeginLineInfo;
            mBeginNodeInfo = ((CustomizeNode) currNode).getLayoutInfo();
            mEndNodeInfo = mBeginNodeInfo;
            mLastPath = null;
            mSelectAble = true;
            // 获取起始点位置
            mBeginPoint.x = mBeginNodeInfo.getPosX();
            mBeginPoint.y = mBeginLineInfo.getPosY() + mBeginLineInfo.getHeight();
            mEndPoint.x = mBeginPoint.x;
            mEndPoint.y = mBeginPoint.y;
            // Builds the one-node highlight and sends onSelectAreaChanged before the onSelectEnd
            // below.
            calculateSelectArea();
            // 获取当前的页面位置
            getLocationOnScreen(mLocation);
            if (mNotify != null) {
                mNotify.onSelectEnd();
            }
            return true;
        }
        return false;
    }

    /**
     * Acts only in selection mode and then always returns true. ACTION_DOWN and ACTION_UP only
     * notify; ACTION_MOVE moves one anchor and recalculates the area, even with DRAG_NONE.
     */
    public boolean touchEvent(MotionEvent event) {
        if (!mSelectAble) {
            return false;
        }
        // Raw screen coordinates minus the position saved by setTouchSelect give view coordinates.
        mCurrX = event.getRawX() - mLocation[0];
        mCurrY = event.getRawY() - mLocation[1];
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 通知按下
            if (mNotify != null) {
                mNotify.onTouchDown();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // 设置Drag后的动作
            switch (dragArea) {
            case DRAG_BEGIN:
                // The touch is shifted right by PICKER_BALL_R and down by PICKER_BALL_HEIGHT
                // before hit-testing, e.g. view point (100, 200) becomes (119, 247).
                mCurrX += PICKER_BALL_R;
                mCurrY += PICKER_BALL_HEIGHT;
                // Clamping y to the end line's top keeps the begin anchor from resolving below the
                // end line.
                float currBottom = mEndLineInfo.getPosY();
                if (mCurrY >= currBottom) {
                    mCurrY = currBottom;
                }
                LayoutableNode currLine = getLineAtY(mCurrY);
                LayoutableNode currNode = getNodeAtX(currLine, mCurrX);
                LayoutInfo lineInfo = ((CustomizeNode) currLine).getLayoutInfo();
                LayoutInfo nodeInfo = ((CustomizeNode) currNode).getLayoutInfo();
                // 如果开始点都超过了结束点
                if (lineInfo.getPosY() > mEndLineInfo.getPosY() || lineInfo == mEndLineInfo && nodeInfo.getPosX() > mEndNodeInfo.getPosX()) {
                    mBeginLineInfo = mEndLineInfo;
                    mBeginNodeInfo = mEndNodeInfo;
                } else {
                    mBeginLineInfo = lineInfo;
                    mBeginNodeInfo = nodeInfo;
                }
                // 获取起始点位置
                mBeginPoint.x = mBeginNodeInfo.getPosX();
                mBeginPoint.y = mBeginLineInfo.getPosY() + mBeginLineInfo.getHeight();
                break;
            case DRAG_END:
                // Shifted the other way, left and up, e.g. (100, 200) becomes (81, 153).
                mCurrX -= PICKER_BALL_R;
                mCurrY -= PICKER_BALL_HEIGHT;
                currBottom = mBeginLineInfo.getPosY() + mBeginLineInfo.getHeight();
                float currTop = mBeginLineInfo.getPosY();
                // Any y above the begin line's bottom snaps to its top, so the end anchor stays on
                // or below the begin line.
                if (mCurrY < currBottom) {
                    mCurrY = currTop;
                }
                currLine = getLineAtY(mCurrY);
                currNode = getNodeAtX(currLine, mCurrX);
                lineInfo = ((CustomizeNode) currLine).getLayoutInfo();
                nodeInfo = ((CustomizeNode) currNode).getLayoutInfo();
                // 如果结束点在开始点之前
                if (lineInfo.getPosY() < mBeginLineInfo.getPosY() || lineInfo == mBeginLineInfo && nodeInfo.getPosX() < mBeginNodeInfo.getPosX()) {
                    mEndLineInfo = mBeginLineInfo;
                    mEndNodeInfo = mBeginNodeInfo;
                } else {
                    mEndLineInfo = lineInfo;
                    mEndNodeInfo = nodeInfo;
                }
                // 获取结束点位置
                mEndPoint.x = mEndNodeInfo.getPosX();
                mEndPoint.y = mEndLineInfo.getPosY() + mEndLineInfo.getHeight();
                break;
            default:
                break;
            }

            calculateSelectArea();
            break;
        case MotionEvent.ACTION_UP:
            if (mNotify != null) {
                mNotify.onSelectEnd();
            }
            break;
        default:
            break;
        }

        return true;
    }
}

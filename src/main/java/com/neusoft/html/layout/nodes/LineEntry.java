/*
 * Models one line of laid-out character nodes; children are added in order through addChild or
 * addAll, and each is treated as a CustomizeNode with its own LayoutInfo. layoutStage1 sizes the
 * line from its tallest child. layoutStage2 then builds the line's text, zeroes the width of
 * trailing whitespace and hands off to TextHelper.parsingLinePosX to place the children
 * horizontally. Stage 2 reads the height written in stage 1 (height minus descent), so stage 1 has
 * to run first. The per-child layout hooks are empty, so a line only reacts to the two stage
 * calls.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

import java.util.ArrayList;
import java.util.List;

public class LineEntry extends AbsCustomizeEntry {

    private boolean mCertainlyNotParaHead = false;
    private boolean mCertainlyNotParaEnd = false;

    public LineEntry(final LayoutableNode node,
            final LayoutInfo layoutInfo) {
        super(node, layoutInfo);
        // A fresh list is installed here so addChild and addAll can append without a null check.
        this.mChildrenNodes = (new ArrayList());
    }

    /**
     * Only space, tab, line feed, form feed and carriage return count; other Unicode spaces are
     * treated as visible characters.
     */
    public static boolean isWhitespace(final int ch) {
        return ch == '\u0020' || ch == '\t' || ch == '\n' || ch == '\f' || ch == '\r';
    }

    public void addAll(final List nodes) {
        if (nodes != null && nodes.size() > 0) {
            mChildrenNodes.addAll(nodes);
        }
    }

    public void addChild(final LayoutableNode node) {
        mChildrenNodes.add(node);
    }

    /**
     * Both bounds are inclusive: index 2 and lastIndex 4 give three characters, and lastIndex
     * below index gives an empty string, while out-of-range indices fail in the list lookup.
     */
    public String getSelectText(final int index, final int lastIndex) {
        final StringBuilder sb = new StringBuilder();
        for (int i = index; i <= lastIndex; ++i) {
            final char c = ((CustomizeNode) mChildrenNodes.get(i))
                    .getLayoutInfo().getFakeCharactor();
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns the x where a following node would start: the right edge of the last child (posX 30
     * plus width 12 gives 42), or the line's own posX when it has no children.
     */
    public float getWillNodesPosX() {
        float value = this.getLayoutInfo().getPosX();
        if (mChildrenNodes != null && mChildrenNodes.size() > 0) {
            final LayoutInfo childInfo = ((CustomizeNode) mChildrenNodes
                    .get(mChildrenNodes.size() - 1)).getLayoutInfo();
            value = childInfo.getPosX() + childInfo.getWidth();
        }
        return value;
    }

    @Override
    public boolean isBlockLayoutNode() {
        return false;
    }

    public boolean isCertainlyNotParaEnd() {
        return mCertainlyNotParaEnd;
    }

    public boolean isCertainlyNotParaHead() {
        return mCertainlyNotParaHead;
    }

    @Override
    public void layoutStage1(final PageEntry pageEntry,
            final LayoutInfo mainLayoutInfo, final LayoutStage nextStage,
            final LayoutContext layoutContext) {
        // With no children nothing is written, so the height and stage stay as they were.
        if (mChildrenNodes != null && mChildrenNodes.size() > 0) {
            float maxHeight = 0f;
            for (int i = mChildrenNodes.size() - 1; i >= 0; --i) {
                final LayoutableNode node = (LayoutableNode) mChildrenNodes.get(i);
                final float height = ((CustomizeNode) node).getLayoutInfo()
                        .getHeight();
                if (maxHeight <= height) {
                    maxHeight = height;
                }
            }
            // A line whose children all have zero or negative height collapses to height 0 and
            // jumps straight to nextStage.
            if (maxHeight <= 0) {
                mainLayoutInfo.setHeight(0);
                mainLayoutInfo.setLayoutStage(nextStage);
            } else {
                // The line's own descent is added under the tallest child, for example max height
                // 20 plus descent 4 gives 24.
                mainLayoutInfo.setHeight(maxHeight
                        + mainLayoutInfo.getDescent());
                mainLayoutInfo.setLayoutStage(LayoutStage.STAGE1);
            }

        }
    }

    @Override
    public void layoutStage2(final PageEntry pageEntry,
            final LayoutInfo mainLayoutInfo,
            final LayoutContext layoutContext) {
        if (mChildrenNodes != null && mChildrenNodes.size() > 0) {
            final StringBuilder textBuffer = new StringBuilder();
            float maxDescent = 0f;
            // trailing whitespace characters get zero width
            boolean calcNotSpaceChar = true;
            // The walk runs from the last child back to the first so that trailing whitespace is
            // met before any visible character.
            for (int i = mChildrenNodes.size() - 1; i >= 0; --i) {
                final LayoutableNode node = (LayoutableNode) mChildrenNodes.get(i);
                final LayoutInfo info = ((CustomizeNode) node)
                        .getLayoutInfo();
                final float descent = info.getDescent();
                if (maxDescent <= descent) {
                    maxDescent = descent;
                }
                final char ch = info.getFakeCharactor();
                // Inserting at the front while walking backwards rebuilds the text in reading
                // order.
                textBuffer.insert(0, ch);
                if (calcNotSpaceChar) {
                    // For a line "ab  " the two final spaces get width 0 and the scan stops at
                    // "b", so interior spaces keep their width.
                    if (LineEntry.isWhitespace(ch)) {
                        info.setWidth(0);
                    } else {
                        calcNotSpaceChar = false;
                    }
                }
            }
            final String lineText = textBuffer.toString();
            mainLayoutInfo.setText(lineText);
            this.trimEnd();

            // The ascent passed in is the stage-1 height minus the line's descent, together with
            // the largest descent found among the children.
            TextHelper.parsingLinePosX(this, mainLayoutInfo, lineText,
                    mainLayoutInfo.getHeight() - mainLayoutInfo.getDescent(),
                    maxDescent);
            mainLayoutInfo.setLayoutStage(LayoutStage.STAGE2);
        }
    }

    public void trimEnd() {
    }

    public void setCertainlyNotParaEnd(final boolean mCertainlyNotParaEnd) {
        this.mCertainlyNotParaEnd = mCertainlyNotParaEnd;
    }

    public void setCertainlyNotParaHead(final boolean mCertainlyNotParaHead) {
        this.mCertainlyNotParaHead = mCertainlyNotParaHead;
    }

    @Override
    public void setChildLayoutInformation(final PageEntry pageEntry,
            final LayoutInfo mainLayoutInfo,
            final LayoutContext layoutContext,
            final LayoutableNode childNode, final LayoutInfo childLayoutInfo,
            final boolean isChildEntry) {
        // do nothing
    }

    @Override
    public void setLayoutInformation(final PageEntry pageEntry,
            final LayoutInfo mainLayoutInfo,final LayoutContext layoutContext) {
        // do nothing
    }

    @Override
    public void updateFromLayoutedChild(final PageEntry pageEntry,
            final LayoutInfo mainLayoutInfo,
            final LayoutContext layoutContext,
            final LayoutableNode childNode, final LayoutInfo childLayoutInfo) {
        // do nothing
    }
}

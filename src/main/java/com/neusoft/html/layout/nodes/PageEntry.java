/*
 * Holds the state of one rendered page: a map from each node to its lazily created LayoutInfo, the
 * list of line nodes whose text makes up the page content, the image paths shown on it, and the
 * block containers in its child list. Paragraph and data offsets (first and current paragraph ids,
 * start and end in data, skip count, start in first paragraph) are plain values written and read
 * by callers through setters and getters. The layout hooks it overrides are empty, so the page
 * stores results rather than computing them. clear releases the maps, lists and cached text;
 * afterwards getLayoutInfo and getPageContent rebuild lazily.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutableNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageEntry extends AbsCustomizeEntry {

    /**
     * Maps each node given to appendBlockContainer to the block container created for it.
     */
    private Map mBlockNodesMap = new HashMap();
    /**
     * Created on first use by getLayoutInfo or getLayoutInfos and set back to null by clear.
     */
    private Map mLayoutedInfos = null;
    /**
     * Defaults to forward; setLayoutDirection is the only writer.
     */
    private boolean mIsLayoutForward = true;
    private boolean mIsFirstParaLayouted = false;
    private boolean mHasStartLayout = false;
    private int mCurParaId = 0;
    private int mFirstParaId = 0;
    private int mFirstParaSkipCount;
    private int mStartInData = 0;
    private int mFisrtParaLength = 0;
    private int mEndInData = 0;
    private int mStartInFirstPara;
    /**
     * Cache for getPageContent; the empty initial value makes the first call build it.
     */
    private String mPageContent = "";
    private List mImageList = null;
    private LayoutableNode mStartPara;

    private int mParaCount = 0;
    private boolean mIsPageLayoutOver = false;
    private float mLayoutedHeight = 0;
    private float mPageHeight = 0f;

    /**
     * Each element is cast to CustomizeNode when the text is read, and clear resets the LayoutInfo
     * of each one but keeps the list itself.
     */
    private List mLines = new ArrayList();

    public PageEntry(final LayoutableNode node, final LayoutInfo layoutInfo) {
        super(node, layoutInfo);
    }

    public void addImage(final String imagePath) {
        if (mImageList == null) {
            mImageList = new ArrayList();
        }
        mImageList.add(imagePath);
    }

    public void addLines(final List lines) {
        if (mLines == null) {
            mLines = new ArrayList();
        }
        mLines.addAll(lines);
    }

    /**
     * The child list is refetched through getChildrenToLayout before the insert and again after
     * it, and before puts the block at index 0 instead of at the end.
     */
    public void appendBlockContainer(final LayoutableNode node,
            final CustomizeNode block, final boolean before) {
        mChildrenNodes = getChildrenToLayout();
        if (before) {
            mChildrenNodes.add(0, block);
        } else {
            mChildrenNodes.add(block);
        }
        mChildrenNodes = getChildrenToLayout();
        mBlockNodesMap.put(node, block);
    }

    @Override
    public void clear() {
        // Each stored LayoutInfo is cleared before the map is emptied and dropped, so other
        // holders of those infos also see them reset.
        if (mLayoutedInfos != null) {
            for (final Map.Entry entry : (Set<Map.Entry>) mLayoutedInfos.entrySet()) {
                ((LayoutInfo) entry.getValue()).clear();
            }
            mLayoutedInfos.clear();
            mLayoutedInfos = null;
        }
        if(mLines != null){
            for(final Object obj : mLines){
                final LayoutInfo info = ((CustomizeNode)obj).getLayoutInfo();
                if(info != null){
                    info.clear();
                }
            }
        }
        if (mChildrenNodes != null) {
            mChildrenNodes.clear();
            mChildrenNodes = null;
        }
        if (mImageList != null) {
            mImageList.clear();
            mImageList = null;
        }
        // Nulling the cached text makes the next getPageContent call rebuild it from the lines.
        mPageContent = null;
        super.clear();
    }

    public int getCurParaId() {
        return mCurParaId;
    }

    public int getEndInData() {
        return mEndInData;
    }

    public int getFirstParaId() {
        return mFirstParaId;
    }

    public int getFirstParaLength() {
        return mFisrtParaLength;
    }

    public int getFirstParaSkipCount() {
        return mFirstParaSkipCount;
    }

    @Override
    public boolean isBlockLayoutNode(){
        return false;
    }
    
    public float getLayoutHeight() {
        return mLayoutedHeight;
    }

    /**
     * The same node returns the same LayoutInfo each time, following HashMap key equality; a new
     * one is bound back to this page through setPageEntry.
     */
    public LayoutInfo getLayoutInfo(final LayoutableNode node) {
        if (mLayoutedInfos == null) {
            mLayoutedInfos = new HashMap();
        }
        LayoutInfo info = (LayoutInfo) mLayoutedInfos.get(node);
        if (info == null) {
            info = new LayoutInfoImpl(node);
            mLayoutedInfos.put(node, info);
            info.setPageEntry(this);
        }
        return info;
    }

    public Map getLayoutInfos() {
        if (mLayoutedInfos == null) {
            mLayoutedInfos = new HashMap();
        }
        return mLayoutedInfos;
    }

    public List getLines() {
        return mLines;
    }

    public String getPageContent() {
        // An empty cached value counts as unbuilt, so a page whose lines yield no text is rebuilt
        // on every call.
        if (mPageContent == null || mPageContent.length() == 0) {
            final StringBuilder content = new StringBuilder();
            // Line texts are joined in list order with no separator; each line sets its text in
            // LineEntry.layoutStage2.
            for (final Object node : mLines) {
                final LayoutInfo line = ((CustomizeNode) node).getLayoutInfo();
                content.append(line.getText());
            }
            // replaceAll takes a regular expression, but this pattern is a single literal
            // character, so every occurrence of it is removed.
            mPageContent = content.toString().replaceAll("\ue004", "");
        }
        return mPageContent;
    }

    public float getPageHeight() {
        return mPageHeight;
    }

    public int getParagraphCount() {
        return mParaCount;
    }

    public int getStartInData() {
        return mStartInData;
    }

    public int getStartInFirstPara() {
        return mStartInFirstPara;
    }

    public LayoutableNode getStartParagraph() {
        return mStartPara;
    }

    public boolean hasImage(final String imagePath) {
        if (mImageList != null) {
            for (final Object elm : mImageList) {
                final String path = (String) elm;
                // Matching is by substring, so a stored "img/a.png" matches a query of "a.png".
                if (path.contains(imagePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasStartLayout() {
        return mHasStartLayout;
    }

    public boolean isFirstParaLayouted() {
        return mIsFirstParaLayouted;
    }

    public boolean isLayoutForward() {
        return mIsLayoutForward;
    }

    public boolean isPageLayoutOver() {
        return mIsPageLayoutOver;
    }

    public void needCreateExtraBlock(final LayoutableNode node) {
    }

    @Override
    public void setChildLayoutInformation(final PageEntry pageEntry,
            final LayoutInfo mainLayoutInfo,
            final LayoutContext layoutContext,
            final LayoutableNode childNode, final LayoutInfo childLayoutInfo,
            final boolean isChildEntry) {
    }

    public void setCurParaId(final int curParaId) {
        mCurParaId = curParaId;
    }

    public void setEndInData(final int endInData) {
        mEndInData = endInData;
    }

    public void setFirstParaId(final int firstParaId) {
        mFirstParaId = firstParaId;
    }

    public void setFirstParaLayouted(final boolean isLayouted) {
        mIsFirstParaLayouted = isLayouted;
    }

    public void setFirstParaLength(final int fisrtParaLength) {
        mFisrtParaLength = fisrtParaLength;
    }

    public void setFirstParaSkipCount(final int firstParaSkipCount) {
        mFirstParaSkipCount = firstParaSkipCount;
    }

    public void setHasStartLayout(final boolean has) {
        mHasStartLayout = has;
    }

    public void setIsPageLayoutOver(final boolean isOver) {
        mIsPageLayoutOver = isOver;
    }

    public void setLayoutDirection(final boolean isForward) {
        mIsLayoutForward = isForward;
    }

    public void setLayoutHeight(final float height) {
        mLayoutedHeight = height;
    }

    @Override
    public void setLayoutInformation(final PageEntry pageEntry,
            final LayoutInfo mainLayoutInfo,final LayoutContext layoutContext) {
    }

    public void setPageHeight(final float height) {
        mPageHeight = height;
    }

    public void setPararaphCount(final int count) {
        mParaCount = count;
    }

    public void setStartInData(final int startInData) {
        mStartInData = startInData;
    }

    public void setStartInFirstPara(final int startInFirstPara) {
        mStartInFirstPara = startInFirstPara;
    }

    public void setStartParagraph(final LayoutableNode node) {
        mStartPara = node;
    }

    @Override
    public void updateFromLayoutedChild(final PageEntry pageEntry,
            final LayoutInfo mainLayoutInfo,
            final LayoutContext layoutContext,
            final LayoutableNode childNode, final LayoutInfo childLayoutInfo) {
    }
}

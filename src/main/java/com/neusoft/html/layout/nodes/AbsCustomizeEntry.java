/*
 * Supplies a do-nothing base node on which block, character and image entries build. It keeps an
 * attached node, a layout context, its own LayoutInfo, a text and a single child list returned for
 * both drawing and layout. The layout hooks are empty, only applyStyleAttributes and
 * setLayoutInformation store what they are given, and clear detaches the attached node, children
 * and context.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

import java.util.ArrayList;
import java.util.List;

public class AbsCustomizeEntry implements CustomizeNode {
	protected String mText;
	protected int mContentLength = 0;
	protected LayoutableNode mAttachedNode;
	protected LayoutContext mLayoutContext;
	protected LayoutInfo mLayoutInfo;
	/**
	 * One list serves getChildrenToDraw and getChildrenToLayout, so adding a child through either
	 * shows up in the other.
	 */
	protected List mChildrenNodes;

	public AbsCustomizeEntry(LayoutableNode attachedNode, LayoutInfo layoutInfo) {
		this.mAttachedNode = attachedNode;
		this.mLayoutInfo = layoutInfo;
		this.mChildrenNodes = new ArrayList();
	}

	/**
	 * Stores the context as given and returns it unchanged; no style attributes are read here.
	 */
	public LayoutContext applyStyleAttributes(LayoutContext layoutContext) {
		this.mLayoutContext = layoutContext;
		return this.mLayoutContext;
	}

	public void clear() {
		this.mAttachedNode = null;
		if (this.mChildrenNodes != null) {
			this.mChildrenNodes.clear();
			this.mChildrenNodes = null;
		}

		this.mLayoutContext = null;
		// The layout info is cleared but the reference is kept, so getLayoutInfo still returns the
		// cleared object afterwards.
		if (this.mLayoutInfo != null)
			this.mLayoutInfo.clear();
	}

	public LayoutableNode getAttachedNode() {
		return this.mAttachedNode;
	}

	public List getChildrenToDraw() {
		return this.mChildrenNodes;
	}

	public List getChildrenToLayout() {
		return this.mChildrenNodes;
	}

	public int getContentLength() {
		return this.mContentLength;
	}

	public LayoutContext getLayoutContext() {
		return this.mLayoutContext;
	}

	public LayoutInfo getLayoutInfo() {
		return this.mLayoutInfo;
	}

	/**
	 * Always null: this base class keeps no parent link.
	 */
	public LayoutableNode getParentLayoutNode() {
		return null;
	}

	public String getText() {
		return this.mText;
	}

	public boolean isBlock() {
		return false;
	}

	public boolean isBlockLayoutNode() {
		return false;
	}

	public void layoutStage1(PageEntry entry, LayoutInfo layoutInfo,
			LayoutStage stage, LayoutContext layoutContext) {
	}

	public void layoutStage2(PageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext) {
	}

	public void lineBreaking(PageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext, LayoutableNode startNode,
			LineEntry lineEntry, LayoutInfo lineLayoutInfo, boolean isNewBlock) {
	}

	public void setAttachedNode(LayoutableNode attachedNode) {
		this.mAttachedNode = attachedNode;

	}

	public void setChildLayoutInformation(PageEntry entry,
			LayoutInfo layoutInfo, LayoutContext layoutContext,
			LayoutableNode child, LayoutInfo childLayoutInfo, boolean isNewBlock) {
	}

	public void setContentLength(int contentLength) {
		this.mContentLength = contentLength;

	}

	public void setLayoutInfo(LayoutInfo layoutInfo) {
		this.mLayoutInfo = layoutInfo;
	}

	/**
	 * Replaces the stored layout info with the argument; the page entry and context are ignored.
	 */
	public void setLayoutInformation(PageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext) {
		this.mLayoutInfo = layoutInfo;
	}

	public void setText(String text) {
		this.mText = text;

	}

	public void updateFromLayoutedChild(PageEntry entry,
			LayoutInfo layoutInfo, LayoutContext layoutContext,
			LayoutableNode child, LayoutInfo childLayoutInfo) {
	}
}

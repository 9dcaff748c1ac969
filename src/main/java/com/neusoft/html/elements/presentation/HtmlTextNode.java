/*
 * Lets a plain text node take part in layout. It adopts its parent's context unchanged and
 * measures itself in stage one through TextHelper.textLayout. It takes its available width and
 * height from the father context's LAYOUT_WIDTH and LAYOUT_HEIGHT parameters. As a leaf it has no
 * children to lay out or draw, so the child, sibling and line-breaking hooks do nothing.
 * mContentLength starts at zero and changes only through setContentLength.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.text.TextHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.PageEntry;
import com.neusoft.html.parser.nodes.TextNode;

import java.util.List;

/**
 * HtmlTextNode shows the pure non-tag text area in the html.
 */
public class HtmlTextNode extends TextNode implements LayoutableNode {
	/**
	 * Replaced on every applyStyleAttributes call, unlike the element classes here, which keep the
	 * first context.
	 */
	protected LayoutContext mLayoutContext;
	protected int mContentLength = 0;

	public HtmlTextNode(String text, String baseUri) {
		super(text, baseUri);
	}

	protected static final String ELEMENT = "#text";

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		mLayoutContext = context;
		return mLayoutContext;
	}

	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void layoutStage1(PageEntry root, LayoutInfo previousInfo,
			LayoutStage preLayoutState, LayoutContext fatherContext) {
		// The root page is not passed on, so text layout depends only on the info and the context.
		layoutStageInvariant(previousInfo, preLayoutState, fatherContext);
	}

	@Override
	public void layoutStage2(PageEntry root, LayoutInfo info, LayoutContext fatherContext) {
	}

	protected void layoutStageInvariant(final LayoutInfo info,
			final LayoutStage preLayoutStage, final LayoutContext context) {
        // textLayout runs before the stage is set, so STAGE1 marks text that has been measured.
        TextHelper.textLayout(this, info);
        info.setLayoutStage(LayoutStage.STAGE1);
	}

	@Override
	public String text() {
		return this.text;
	}

	/**
	 * Returns null when there is no parent or the parent is not a LayoutableNode.
	 */
	public LayoutableNode getParentLayoutNode() {
		LayoutableNode parent = null;
		if (this.parent() instanceof LayoutableNode) {
			parent = (LayoutableNode)(this.parent());
		}
		return parent;
	}

	@Override
	public List getChildrenToLayout() {
		return null;
	}

	@Override
	public List getChildrenToDraw() {
		return null;
	}

	@Override
	public void updateFromLayoutedChild(PageEntry root, LayoutInfo currentInfo,
			LayoutContext context, LayoutableNode currentChild,
			LayoutInfo childInfo) {
	}

	@Override
	public void setChildLayoutInformation(PageEntry root, LayoutInfo baseInfo,
			LayoutContext context, LayoutableNode currentChild,
			LayoutInfo childInfo,  boolean vertical) {
		
	}

	@Override
	public void setLayoutInformation(PageEntry root, LayoutInfo info, LayoutContext fatherContext) {
		// Both parameters must be present on the father context, because a missing one fails with
		// a NullPointerException when it is unboxed to float.
		float width = (Float)fatherContext.getParameter(Parameter.LAYOUT_WIDTH);
		float height = (Float)fatherContext.getParameter(Parameter.LAYOUT_HEIGHT);
		info.setLayoutWidth(width);
		info.setLayoutHeight(height);
	}

	@Override
	public void lineBreaking(PageEntry root, LayoutInfo baseInfo,
			LayoutContext context, LayoutableNode endNode,
			LineEntry line, LayoutInfo lineInfo, boolean previousSucc) {
	}

	@Override
	public LayoutContext getLayoutContext() {
		return mLayoutContext;
	}

	@Override
	public int getContentLength() {
		return mContentLength;
	}

	@Override
	public void setContentLength(int length) {
		mContentLength = length;
	}
}

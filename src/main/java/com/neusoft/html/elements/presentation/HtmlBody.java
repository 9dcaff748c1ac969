/*
 * Lays out the body element. It keeps the inherited layout context rather than deriving a styled
 * one. It runs the base invariant step and then marks itself as stage two. Each child is placed
 * directly below the height gathered so far, and the body's own height grows by each laid-out
 * child's height. Because positioning and the height update work together, the order in which
 * children are positioned and reported back sets their vertical offsets.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.PageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

public class HtmlBody extends AbsHtmlElement {
	public static final String ELEMENT = "body";

	public HtmlBody(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	public HtmlBody(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		/**
		 * We don't apply style to HtmlBody.
		 */
		if (mLayoutContext == null) {
			// The first context passed in is cached, and later calls return it even if they pass a
			// different context.
			mLayoutContext = context;
		}
		return mLayoutContext;
	}

	@Override
	protected void layoutStageInvariant(final PageEntry root, final LayoutInfo info,
			final LayoutStage preLayoutStage, final LayoutContext context) {
		super.layoutStageInvariant(root, info, preLayoutStage, context);
		// Set after the base step, so STAGE2 is the stage left on info whatever the base step set.
		info.setLayoutStage(LayoutStage.STAGE2);
	}

	@Override
	public void setChildLayoutInformation(PageEntry root, LayoutInfo baseInfo,
			LayoutContext context, LayoutableNode currentChild,
			LayoutInfo childInfo,  boolean vertical) {
		float x = baseInfo.getPosX();
		float y = baseInfo.getPosY();
		float height = baseInfo.getHeight();
		childInfo.setPosX(x);
		// Example: a base at y=10 with gathered height 30 puts the next child at y=40, and x stays
		// at the base x.
		childInfo.setPosY(y + height);
	}

	@Override
	public void setLayoutInformation(PageEntry root, LayoutInfo info, LayoutContext fatherContext) {
		super.setLayoutInformation(root, info, fatherContext);
	}

	@Override
	public void updateFromLayoutedChild(PageEntry root, LayoutInfo info,
			LayoutContext context, LayoutableNode currentSibling,
			LayoutInfo siblingInfo) {
		float h = info.getHeight();
		// Height only accumulates: a child of height 20 added to 30 gives 50.
		h += siblingInfo.getHeight();
		info.setHeight(h);
	}
}

/*
 * Declares what a node must offer to take part in layout: style application into a LayoutContext,
 * child lists for layout and drawing, a content length, two layout stages, line breaking and hooks
 * for setting or receiving child layout information. Each call carries the current PageEntry and a
 * LayoutInfo; BlockEntry shows the stages computing block height and lineBreaking placing and
 * appending a new line.
 */
package com.neusoft.html.layout;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.PageEntry;

import java.util.List;

public interface LayoutableNode {
	public abstract LayoutContext applyStyleAttributes(LayoutContext paramLayoutContext);

	public abstract void clear();

	public abstract List getChildrenToDraw();

	public abstract List getChildrenToLayout();

	public abstract int getContentLength();

	public abstract LayoutContext getLayoutContext();

	public abstract void layoutStage1(PageEntry paramPageEntry,
			LayoutInfo paramLayoutInfo, LayoutStage paramLayoutStage,
			LayoutContext paramLayoutContext);

	public abstract void layoutStage2(PageEntry paramPageEntry,
			LayoutInfo paramLayoutInfo, LayoutContext paramLayoutContext);

	/**
	 * In BlockEntry the trailing arguments are the line to place, its layout info, and a flag
	 * whose false value adds first-line indentation.
	 */
	public abstract void lineBreaking(PageEntry paramPageEntry,
			LayoutInfo paramLayoutInfo1, LayoutContext paramLayoutContext,
			LayoutableNode paramLayoutableNode, LineEntry paramLineEntry,
			LayoutInfo paramLayoutInfo2, boolean paramBoolean);

	public abstract void setChildLayoutInformation(PageEntry paramPageEntry,
			LayoutInfo paramLayoutInfo1, LayoutContext paramLayoutContext,
			LayoutableNode paramLayoutableNode, LayoutInfo paramLayoutInfo2,
			boolean paramBoolean);

	public abstract void setContentLength(int paramInt);

	public abstract void setLayoutInformation(PageEntry paramPageEntry,
			LayoutInfo paramLayoutInfo, LayoutContext paramLayoutContext);

	public abstract void updateFromLayoutedChild(PageEntry paramPageEntry,
			LayoutInfo paramLayoutInfo1, LayoutContext paramLayoutContext,
			LayoutableNode paramLayoutableNode, LayoutInfo paramLayoutInfo2);
}

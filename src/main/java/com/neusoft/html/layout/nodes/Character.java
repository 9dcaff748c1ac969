/*
 * Represents one character as a leaf entry whose content length is fixed at 1 and whose layout
 * stages do nothing, so its position and size come only from the LayoutInfo it is given.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

public class Character extends AbsCustomizeEntry {
	public Character(LayoutableNode attachedNode, LayoutInfo layoutInfo) {
		super(attachedNode, layoutInfo);
		this.mContentLength = 1;
	}

	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	public void layoutStage1(PageEntry entry, LayoutInfo layoutInfo,
			LayoutStage stage, LayoutContext layoutContext) {
	}

	@Override
	public void layoutStage2(PageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext) {
	}
}

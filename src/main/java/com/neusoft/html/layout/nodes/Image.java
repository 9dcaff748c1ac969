/*
 * Models an image as an entry that reports itself as a block layout node but not as a block,
 * keeping the inherited empty second stage and overriding the first stage to do nothing as well.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

public class Image extends AbsCustomizeEntry {
	private String mHeight;
	private PositionType mPositionType;
	private String mLocalPath;
	private String mWidth;

	public Image(LayoutableNode attachedNode, LayoutInfo layoutInfo) {
		super(attachedNode, layoutInfo);
	}

	public boolean isBlock() {
		return false;
	}

	public boolean isBlockLayoutNode() {
		return true;
	}

	public void layoutStage1(PageEntry entry, LayoutInfo layoutInfo,
			LayoutStage stage, LayoutContext layoutContext) {
	}
}

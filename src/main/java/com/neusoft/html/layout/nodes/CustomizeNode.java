/*
 * Extends a layout node with direct access to the LayoutInfo record it carries.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutableNode;

public interface CustomizeNode extends LayoutableNode {
	public abstract LayoutInfo getLayoutInfo();

	public abstract void setLayoutInfo(LayoutInfo paramLayoutInfo);
}

/*
 * Lays out a paragraph block as a vertical stack of LineEntry children. lineBreaking places each
 * new line below the previous one, or below the top margin and indent when the block is empty, and
 * appends it; layoutStage1 measures from the block top to the last line's bottom, while
 * layoutStage2 sums line heights between ascent and descent. Spacing scales with the base font
 * height, and the PageEntry tells layout direction and the first paragraph's start offset.
 */
package com.neusoft.html.layout.nodes;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;

import java.util.List;

public class BlockEntry extends AbsCustomizeEntry {
	public BlockEntry(LayoutableNode attachedNode, LayoutInfo layoutInfo) {
		super(attachedNode, layoutInfo);
	}

	public boolean isBlock() {
		return true;
	}

	public boolean isBlockLayoutNode() {
		return true;
	}

	public void layoutStage1(PageEntry entry, LayoutInfo layoutInfo,
			LayoutStage stage, LayoutContext layoutContext) {
		List children = getChildrenToDraw();
		float contentHeight = 0.0F;
		PositionType align = (PositionType) layoutContext
				.getParameter(Parameter.TEXT_ALIGN);
		if ((children != null) && (children.size() > 0)) {
			int lastIndex = children.size() - 1;
			LineEntry lineEntry = (LineEntry) children.get(lastIndex);
			LayoutInfo lineLayoutInfo = lineEntry.getLayoutInfo();
			// With NORMAL alignment the last line is forced LEFT, except on the first paragraph of
			// a backward layout whose start offset is still inside it; the else pairs with the
			// paragraph test.
			if (PositionType.NORMAL.equals(align))
				if (entry.getCurParaId() == entry.getFirstParaId()) {
					if (entry.isLayoutForward())
						lineLayoutInfo.setPositionType(PositionType.LEFT);
					else if (entry.getStartInFirstPara() >= entry
							.getFirstParaLength())
						lineLayoutInfo.setPositionType(PositionType.LEFT);
				} else {
					lineLayoutInfo.setPositionType(PositionType.LEFT);
				}
			// An unmeasured last line is measured now, with a null context, so its position and
			// height are valid below.
			if (LayoutStage.NONE.equals(lineLayoutInfo.getLayoutStage()))
				lineEntry
						.layoutStage1(entry, lineLayoutInfo, LayoutStage.STAGE1,
								null);
			// For a block at y 100 whose last line sits at y 180 with height 20, the height is
			// 100.
			contentHeight = lineLayoutInfo.getPosY() + lineLayoutInfo.getHeight()
					- layoutInfo.getPosY();
			if (entry.getFirstParaId() == entry.getCurParaId())
				if (entry.getStartInFirstPara() >= getContentLength()) {
					Margin blockMargin = (Margin) layoutContext
							.getParameter(Parameter.BLOCK_RELATIVE_MARGIN);
					float baseFontHeight = ((Float) layoutContext
							.getParameter(Parameter.BASE_FONT_HEIGHT))
							.floatValue();
					contentHeight += blockMargin.bottom * baseFontHeight;
					layoutInfo.setDescent(blockMargin.bottom * baseFontHeight);
				} else if (!entry.isLayoutForward()) {
					contentHeight -= lineLayoutInfo.getDescent();
				}
		}
		layoutInfo.setHeight(contentHeight);
		layoutInfo.setLayoutStage(stage);
	}

	public void layoutStage2(PageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext) {
		List children = getChildrenToDraw();
		if ((children == null) || (children.size() == 0)) {
			layoutInfo.setAscent(0.0F);
			layoutInfo.setDescent(0.0F);
			layoutInfo.setHeight(0.0F);
			return;
		}
		float contentHeight = 0.0F;
		LayoutInfo lineLayoutInfo = null;
		for (int i = 0; i < children.size(); i++) {
			CustomizeNode lineEntry = (CustomizeNode) children.get(i);
			lineLayoutInfo = lineEntry.getLayoutInfo();
			contentHeight += lineLayoutInfo.getHeight();
		}
		float blockHeight = layoutInfo.getAscent() + contentHeight
				+ layoutInfo.getDescent();
		// The last line's descent is dropped only on a backward layout where this block is the
		// start paragraph and the start offset is below its content length.
		if ((entry.isLayoutForward())
				|| (entry.getStartParagraph() != this)
				|| (lineLayoutInfo == null)
				|| (entry.getStartInFirstPara() >= getContentLength()))
			layoutInfo.setHeight(blockHeight);
		else
			layoutInfo.setHeight(blockHeight - lineLayoutInfo.getDescent());
	}

	public void lineBreaking(PageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext, LayoutableNode startNode,
			LineEntry lineEntry, LayoutInfo lineLayoutInfo, boolean isNewBlock) {
		float lineStartX = layoutInfo.getPosX();
		Margin margin = (Margin) layoutContext
				.getParameter(Parameter.BLOCK_RELATIVE_MARGIN);
		float lineStartY = layoutInfo.getPosY();
		float containerWidth = layoutInfo.getLayoutWidth();
		List children = getChildrenToLayout();
		PositionType align = (PositionType) layoutContext
				.getParameter(Parameter.TEXT_ALIGN);
		float baseFontHeight = ((Float) layoutContext
				.getParameter(Parameter.BASE_FONT_HEIGHT)).floatValue();
		int childrenNum;
		if ((children != null) && ((childrenNum = children.size()) > 0)) {
			LineEntry lastLineEntry = (LineEntry) children.get(childrenNum - 1);
			LayoutInfo lastLineLayoutInfo = lastLineEntry.getLayoutInfo();
			if (LayoutStage.NONE.equals(lastLineLayoutInfo.getLayoutStage()))
				lastLineEntry.layoutStage1(entry, lastLineLayoutInfo,
						LayoutStage.STAGE1, null);
			// With existing lines, the new line starts at the last line's bottom, with no margin
			// or indent.
			lineStartY = lastLineLayoutInfo.getPosY() + lastLineLayoutInfo.getHeight();
		} else if ((entry.getFirstParaId() != entry.getCurParaId())
				|| (entry.getStartInFirstPara() <= 0)
				|| (!entry.isLayoutForward())) {
			// The top margin, kept as ascent, is skipped only when continuing the first paragraph
			// forward from a positive offset; margin 1.0 at base font height 20 moves the line
			// down 20.
			lineStartY += margin.top * baseFontHeight;
			layoutInfo.setAscent(margin.top * baseFontHeight);
			if (!isNewBlock) {
				float baseFontSize = ((Float) layoutContext
						.getParameter(Parameter.BASE_FONT_SIZE)).floatValue();
				float indent = ((Float) layoutContext
						.getParameter(Parameter.TEXT_RELATIVE_INDENT))
						.floatValue()
						* baseFontSize;
				lineStartX += indent;
				containerWidth -= indent;
			}
		}
		float baseLineHeight = ((Float) layoutContext
				.getParameter(Parameter.BASE_LINE_RELATIVE_HEIGHT)).floatValue();
		float lineHeight = baseLineHeight
				* ((Float) layoutContext
						.getParameter(Parameter.LINE_RELATIVE_HEIGHT))
						.floatValue();
		// extra spacing below the line, beyond the font height
		float lineAscent = (lineHeight - 1.0F) * baseFontHeight;
		// Base 1.2 times relative 1.25 gives 1.5, so with base font height 20 the spacing is 10;
		// factors below 1.0 clamp to zero.
		if (lineAscent < 0.0F)
			lineAscent = 0.0F;
		lineLayoutInfo.setPositionType(align);
		lineLayoutInfo.setLayoutWidth(containerWidth);
		lineLayoutInfo.setPosX(lineStartX);
		lineLayoutInfo.setPosY(lineStartY);

		lineLayoutInfo.setDescent(lineAscent);

		lineEntry.applyStyleAttributes(layoutContext);
		children.add(lineEntry);
		// Only forward layout checks overflow: past the page height, the page is marked full and
		// the block's bottom margin dropped.
		if ((entry.isLayoutForward())
				&& (lineStartY + entry.getLayoutHeight() > entry.getPageHeight())) {
			entry.setIsPageLayoutOver(true);
			layoutInfo.setDescent(0.0F);
		}
	}

	public void setChildLayoutInformation(PageEntry entry,
			LayoutInfo layoutInfo, LayoutContext layoutContext,
			LayoutableNode child, LayoutInfo childLayoutInfo, boolean isNewBlock) {
	}

	/**
	 * Unlike the base class, this leaves the stored layout info unchanged.
	 */
	public void setLayoutInformation(PageEntry entry, LayoutInfo layoutInfo,
			LayoutContext layoutContext) {
	}

	public void updateFromLayoutedChild(PageEntry entry,
			LayoutInfo layoutInfo, LayoutContext layoutContext,
			LayoutableNode child, LayoutInfo childLayoutInfo) {
	}
}

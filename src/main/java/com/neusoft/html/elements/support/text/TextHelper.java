package com.neusoft.html.elements.support.text;

import android.graphics.Paint;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.FontObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.Character;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.PageEntry;
import com.neusoft.text.FontPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks text into lines and places the characters of a line.
 */
public class TextHelper {

	/**
	 * Lays the node's characters, one Character each, into the lines of its block. The block's
	 * last line is continued while it is still open (stage NONE); a new line is placed by the
	 * block's lineBreaking. A character that does not fit starts a new line, taking along the
	 * letters and digits of a Latin word it ends; whitespace never starts a line. Once the page is
	 * full no new line is started.
	 *
	 * Only part of the first paragraph is laid out, as for images in HtmlImg: forward, the
	 * characters before the page start are skipped; backward, the characters from the page end on.
	 */
	public static void textLayout(HtmlTextNode node, LayoutInfo info) {
		PageEntry root = info.getPageEntry();
		String text = node.text();
		int begin = 0;
		int end = text.length();
		int skipped = root.getFirstParaSkipCount();
		int start = root.getStartInFirstPara();
		if (root.isLayoutForward()) {
			if (!root.hasStartLayout()) {
				if (skipped + end <= start) {
					root.setFirstParaSkipCount(skipped + end);
					return;
				}
				begin = start - skipped;
				root.setFirstParaSkipCount(start);
				root.setHasStartLayout(true);
			}
		} else if (!root.isFirstParaLayouted()) {
			if (skipped + end > start) {
				end = start - skipped;
				root.setFirstParaSkipCount(start);
				root.setFirstParaLayouted(true);
			} else {
				root.setFirstParaSkipCount(skipped + end);
			}
		} else if (root.getCurParaId() == root.getFirstParaId()) {
			return;
		}

		FontPaint paint = createPaint(node.getLayoutContext());
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float ascent = -metrics.ascent;
		float descent = metrics.descent;

		CustomizeNode block = (CustomizeNode) info.getLayoutInfoContainer().getOwner();
		List lines = block.getChildrenToLayout();
		LineEntry line = null;
		if (lines.size() > 0) {
			LineEntry last = (LineEntry) lines.get(lines.size() - 1);
			if (LayoutStage.NONE.equals(last.getLayoutInfo().getLayoutStage())) {
				line = last;
			}
		}
		for (int i = begin; i < end; i++) {
			char ch = text.charAt(i);
			String glyph = String.valueOf(ch);
			float width = paint.measureText(glyph);
			if (line == null || !LineEntry.isWhitespace(ch)
					&& line.getChildrenToLayout().size() > 0
					&& line.getWillNodesPosX() + width > line.getLayoutInfo().getPosX()
							+ line.getLayoutInfo().getLayoutWidth()) {
				if (root.isPageLayoutOver()) {
					return;
				}
				List word = new ArrayList();
				if (line != null && isWordChar(ch)) {
					takeWordEnd(line.getChildrenToLayout(), word);
				}
				line = newLine(root, block, node);
				for (Object moved : word) {
					((CustomizeNode) moved).getLayoutInfo().setPosX(line.getWillNodesPosX());
					line.addChild((CustomizeNode) moved);
				}
			}
			LayoutInfo charInfo = new LayoutInfoImpl(null, ch, line.getWillNodesPosX(), width,
					ascent + descent, ascent, descent, new FontObject(glyph, paint, ascent));
			Character character = new Character(node, charInfo);
			charInfo.setOwner(character);
			line.addChild(character);
		}
	}

	/**
	 * Places the line's children from its left edge, bottoms on a common baseline maxDescent above
	 * the line's text bottom (maxHeight below its top). NORMAL justifies: the room left is shared
	 * among the inner spaces, or among all gaps when there are none. CENTER and RIGHT shift the
	 * line; LEFT leaves it.
	 */
	public static void parsingLinePosX(LineEntry line, LayoutInfo lineInfo, String text,
			float maxHeight, float maxDescent) {
		List children = line.getChildrenToDraw();
		float used = 0;
		for (Object child : children) {
			used += ((CustomizeNode) child).getLayoutInfo().getWidth();
		}
		int last = children.size() - 1;
		while (last > 0 && LineEntry.isWhitespace(text.charAt(last))) {
			last--;
		}
		float room = lineInfo.getLayoutWidth() - used;
		float x = lineInfo.getPosX();
		float gap = 0;
		int spaces = 0;
		PositionType type = lineInfo.getPositionType();
		if (room > 0) {
			if (PositionType.CENTER.equals(type)) {
				x += room / 2;
			} else if (PositionType.RIGHT.equals(type)) {
				x += room;
			} else if (PositionType.NORMAL.equals(type)) {
				for (int i = 0; i < last; i++) {
					if (LineEntry.isWhitespace(text.charAt(i))) {
						spaces++;
					}
				}
				if (spaces > 0 || last > 0) {
					gap = room / (spaces > 0 ? spaces : last);
				}
			}
		}
		float baseline = lineInfo.getPosY() + maxHeight - maxDescent;
		for (int i = 0; i < children.size(); i++) {
			LayoutInfo info = ((CustomizeNode) children.get(i)).getLayoutInfo();
			info.setPosX(x);
			info.setPosY(baseline - info.getHeight() + info.getDescent());
			x += info.getWidth();
			if (i < last && (spaces == 0 || LineEntry.isWhitespace(text.charAt(i)))) {
				x += gap;
			}
		}
	}

	private static FontPaint createPaint(LayoutContext context) {
		FontPaint paint = new FontPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize((Float) context.getParameter(Parameter.BASE_FONT_SIZE)
				* (Float) context.getParameter(Parameter.FONT_RELATIVE_SIZE));
		paint.setColor((Integer) context.getParameter(Parameter.FONT_COLOR));
		paint.applyTypeface(context.getParameter(Parameter.FONT_FAMILY));
		paint.setFakeBoldText((Boolean) context.getParameter(Parameter.FONT_WEIGHT));
		paint.setTextSkewX((Boolean) context.getParameter(Parameter.FONT_STYLE) ? -0.25f : 0);
		paint.setUnderlineText((Boolean) context.getParameter(Parameter.FONT_DECORATION));
		return paint;
	}

	private static LineEntry newLine(PageEntry root, CustomizeNode block, HtmlTextNode node) {
		LayoutInfo lineInfo = new LayoutInfoImpl();
		LineEntry line = new LineEntry(block, lineInfo);
		lineInfo.setOwner(line);
		block.lineBreaking(root, block.getLayoutInfo(), block.getLayoutContext(), node, line,
				lineInfo, false);
		return line;
	}

	private static boolean isWordChar(char ch) {
		return ch < '\u2e80' && java.lang.Character.isLetterOrDigit(ch);
	}

	/**
	 * Takes the Latin word a line ends with into word, unless the word fills the whole line.
	 */
	private static void takeWordEnd(List chars, List word) {
		int from = chars.size();
		while (from > 0 && isWordChar(((CustomizeNode) chars.get(from - 1)).getLayoutInfo()
				.getFakeCharactor())) {
			from--;
		}
		if (from > 0) {
			word.addAll(chars.subList(from, chars.size()));
			chars.subList(from, chars.size()).clear();
		}
	}
}

/*
 * Builds the inline styling context for a span from the font size, color, style, weight, family
 * and underline attributes. Each value is parsed by AttributeHelper into a Parameter on a
 * StyleAttributeLayoutContext wrapped around the parent context. The result is cached in
 * mLayoutContext on the first call and returned unchanged afterwards. A span with none of these
 * attributes shares its parent's context. Spans are inline, and their layout invariant only
 * records stage one.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.context.StyleAttributeLayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.PageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

public class HtmlSpan extends AbsHtmlElement {
	public static final String ELEMENT = "span";

	public HtmlSpan(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	public HtmlSpan(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		if (mLayoutContext == null) {
			String fontSize = getFontSize();
			String fontColor = getFontColor();
			String fontStyle = getFontStyle();
			String fontWeight = getFontWeight();
			String fontFamily = getFontFamily();
			String underLine = getUnderLine();

			Object obj;
			LayoutContext newContext = context;
			// Color is checked first, so when present it always creates the wrapper, and the
			// parent's current FONT_COLOR is passed with the attribute to stringToColor.
			if (fontColor != null) {
				newContext = new StyleAttributeLayoutContext(context);
				obj = context.getParameter(Parameter.FONT_COLOR);
				int fontColor2 = AttributeHelper.stringToColor(fontColor, (Integer)obj);
				newContext.setParameter(Parameter.FONT_COLOR, fontColor2);
			}
			if (fontSize != null) {
				// A font size that fails to parse is printed and ignored, and no wrapper is
				// created for it.
				try {
					float fontRelativeSize = AttributeHelper.parseRelativeSize(fontSize);
					// Later attributes reuse any wrapper already made, so all span settings land
					// in one context layer.
					if (newContext == context) {
						newContext = new StyleAttributeLayoutContext(context);
					}
					newContext.setParameter(Parameter.FONT_RELATIVE_SIZE, fontRelativeSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fontStyle != null) {
				if (newContext == context) {
					newContext = new StyleAttributeLayoutContext(context);
				}
				newContext.setParameter(Parameter.FONT_STYLE,
						AttributeHelper.parseFontStyle(fontStyle));
			}
			if (fontWeight != null) {
				if (newContext == context) {
					newContext = new StyleAttributeLayoutContext(context);
				}
				newContext.setParameter(Parameter.FONT_WEIGHT,
						AttributeHelper.parseFontWeight(fontWeight));
			}
			if (fontFamily != null) {
				if (newContext == context) {
					newContext = new StyleAttributeLayoutContext(context);
				}
				newContext.setParameter(Parameter.FONT_FAMILY,
						AttributeHelper.parseFontFamily(fontFamily));
			}
			if (underLine != null) {
				if (newContext == context) {
					newContext = new StyleAttributeLayoutContext(context);
				}
				newContext.setParameter(Parameter.FONT_DECORATION,
						AttributeHelper.parseUnderline(underLine));
			}
			mLayoutContext = newContext;
		}
		return mLayoutContext;
	}
	
	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	protected void layoutStageInvariant(final PageEntry root, final LayoutInfo info,
			final LayoutStage preLayoutStage, final LayoutContext context) {
	    // Only the stage is recorded, and the span does no positioning of its own here.
	    info.setLayoutStage(LayoutStage.STAGE1);
	}
}

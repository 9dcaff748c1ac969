/*
 * Lays out a p element. It derives a styled layout context from the text-indent, margin,
 * text-align and line-height attributes, then delegates stage one to the owner of its layout info
 * container. One StyleAttributeLayoutContext wrapping the parent context is created on the first
 * attribute that applies, and every later attribute writes into that same wrapper. With no
 * applicable attribute, the parent context is used as is. The result is cached, so style is
 * derived only on the first call, and stage two does nothing.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.context.StyleAttributeLayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.PageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

public class HtmlP extends AbsHtmlElement {
	public static final String ELEMENT = "p";

	public HtmlP(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	public HtmlP(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	@Override
	public LayoutContext applyStyleAttributes(LayoutContext context) {
		// Because of the cache, a different context passed on a later call is ignored.
		if (mLayoutContext == null) {
			String textIndent = getTextIndent();
			String margin = getMargin();
			String textAlign = getTextAlign();
			String lineHeight = getLineHeight();
			Object obj;
			LayoutContext newContext = context;
			if (textIndent != null) {
				if (newContext == context) {
					newContext = new StyleAttributeLayoutContext(context);
				}
				// The current indent is read from newContext and passed to parseTextIndent along
				// with the attribute value.
				obj = newContext.getParameter(Parameter.TEXT_RELATIVE_INDENT);
				newContext.setParameter(Parameter.TEXT_RELATIVE_INDENT,
						AttributeHelper.parseTextIndent(textIndent, (Float)obj));
			}
			if (margin != null) {
				Margin margin2 = AttributeHelper.parseMargin(margin);
				// A margin that does not parse to a Margin changes nothing and creates no wrapper.
				if (margin2 != null) {
					if (newContext == context) {
						newContext = new StyleAttributeLayoutContext(context);
					}
					newContext.setParameter(Parameter.BLOCK_RELATIVE_MARGIN, margin2);
				}
			}
			if (textAlign != null) {
				if (newContext == context) {
					newContext = new StyleAttributeLayoutContext(context);
				}
				newContext.setParameter(Parameter.TEXT_ALIGN,
						AttributeHelper.parseTextAlign(textAlign));
			}
			if (lineHeight != null) {
				// A line-height that fails to parse is printed and skipped, because the wrapper is
				// created only after a successful parse.
				try {
					float lineRelativeHeight = AttributeHelper.parseRelativeSize(lineHeight);
					if (newContext == context) {
						newContext = new StyleAttributeLayoutContext(context);
					}
					newContext.setParameter(Parameter.LINE_RELATIVE_HEIGHT, lineRelativeHeight);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mLayoutContext = newContext;
		}
		return mLayoutContext;
	}
	
	@Override
	protected void layoutStageInvariant(final PageEntry root, final LayoutInfo info,
			final LayoutStage preLayoutStage, final LayoutContext context) {
		// Layout is handed to the container's owner with this paragraph's info and STAGE1 instead
		// of being done here.
		info.getLayoutInfoContainer().getOwner().layoutStage1(root,
				info, LayoutStage.STAGE1, context);
	}

	@Override
	public void layoutStage2(PageEntry root, LayoutInfo info, LayoutContext fatherContext) {
	}
}

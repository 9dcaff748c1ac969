/*
 * Base class for laid-out HTML elements: it holds the element's layout context, its content length
 * and a lazily parsed map of its inline style attribute. Each style getter checks a same-named
 * HTML attribute first and only then parses "style" once and reads the matching key. In layout,
 * setLayoutInformation copies width and height from the context and, for block nodes, creates a
 * BlockEntry and appends it to the page; setChildLayoutInformation hands the parent's container
 * down to each child. The remaining layout hooks are empty here for subclasses to fill, and clear
 * drops the style map and context.
 */
package com.neusoft.html.elements;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.support.ElementListSupport;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.BlockEntry;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.PageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Element;
import com.neusoft.html.parser.tree.Tag;

import java.util.HashMap;
import java.util.List;

public class AbsHtmlElement extends Element implements LayoutableNode {
    protected int mContentLength = 0;
    /**
     * Null until parseStyle runs, then reused, so later edits to the style attribute are not seen
     * until clear resets it.
     */
    protected HashMap mStyleMap;
    protected LayoutContext mLayoutContext;

    public AbsHtmlElement(Tag tag, String baseUri) {
        super(tag, baseUri, new Attributes());
    }

    public AbsHtmlElement(Tag tag, String baseUri, Attributes attributes) {
        super(tag, baseUri, attributes);
    }

    @Override
    public LayoutContext applyStyleAttributes(LayoutContext parentContext) {
        // Stores the parent context unchanged; this class adds no overrides of its own, and
        // getLayoutContext returns this value.
        mLayoutContext = parentContext;
        return mLayoutContext;
    }

    @Override
    public void clear() {
        super.clear();
        if (mStyleMap != null) {
            mStyleMap.clear();
            mStyleMap = null;
        }
        // After clear, getLayoutContext returns null until applyStyleAttributes runs again.
        mLayoutContext = null;
    }

    /**
     * 获取背景
     *
     * @return 背景值
     */
    public String getBackground() {
        String background = attr("background");
        if (background != null) {
            return background;
        }
        // Parses only when a style attribute exists; with neither attribute present the result is
        // null.
        if (attr("style") != null) {
            parseStyle();
            return (String) mStyleMap.get("background");
        }
        return null;
    }

    protected String getBoaderBottom() {
        // A direct attribute wins over the style entry: border-bottom="1px" together with style
        // "border-bottom:2px" returns "1px".
        String boaderBottom = attr("border-bottom");
        if (boaderBottom != null) {
            return boaderBottom;
        }
        parseStyle();
        return (String) mStyleMap.get("border-bottom");
    }

    protected String getBoaderTop() {
        String boaderTop = attr("border-top");
        if (boaderTop != null) {
            return boaderTop;
        }
        parseStyle();
        return (String) mStyleMap.get("border-top");
    }

    @Override
    public List getChildrenToDraw() {
        // Drawing and layout take their child list from the same ElementListSupport call.
        return ElementListSupport.a(this);
    }

    @Override
    public List getChildrenToLayout() {
        return ElementListSupport.a(this);
    }

    @Override
    public int getContentLength() {
        return mContentLength;
    }

    public String getFontColor() {
        String fontColor = attr("color");
        if (fontColor != null) {
            return fontColor;
        }
        parseStyle();
        return (String) mStyleMap.get("color");
    }

    protected String getFontFamily() {
        String fontFamily = attr("font-family");
        if (fontFamily != null) {
            return fontFamily;
        }
        parseStyle();
        return (String) mStyleMap.get("font-family");
    }

    public String getFontSize() {
        String fontSize = attr("font-size");
        if (fontSize != null) {
            return fontSize;
        }
        // Returns null early when no style attribute exists, so the style map is not parsed.
        if (attr("style") == null) {
            return null;
        }
        parseStyle();
        return (String) mStyleMap.get("font-size");
    }

    protected String getFontStyle() {
        String fontStyle = attr("font-style");
        if (fontStyle != null) {
            return fontStyle;
        }
        parseStyle();
        return (String) mStyleMap.get("font-style");
    }

    protected String getFontWeight() {
        String fontWeight = attr("font-weight");
        if (fontWeight != null) {
            return fontWeight;
        }
        parseStyle();
        return (String) mStyleMap.get("font-weight");
    }

    @Override
    public LayoutContext getLayoutContext() {
        return mLayoutContext;
    }

    protected String getLineHeight() {
        String lineHeight = attr("line-height");
        if (lineHeight != null) {
            return lineHeight;
        }
        parseStyle();
        return (String) mStyleMap.get("line-height");
    }

    protected String getMargin() {
        String margin = attr("margin");
        if (margin != null) {
            return margin;
        }
        parseStyle();
        return (String) mStyleMap.get("margin");
    }

    public LayoutableNode getParentLayoutNode() {
        // Base elements report no parent layout node.
        return null;
    }

    protected String getTextAlign() {
        String textAlign = attr("text-align");
        if (textAlign != null) {
            return textAlign;
        }
        parseStyle();
        return (String) mStyleMap.get("text-align");
    }

    protected String getTextDecoration() {
        String textDecoration = attr("text-decoration");
        if (textDecoration != null) {
            return textDecoration;
        }
        parseStyle();
        return (String) mStyleMap.get("text-decoration");
    }

    protected String getTextIndent() {
        String textIndent = attr("text-indent");
        if (textIndent != null) {
            return textIndent;
        }
        parseStyle();
        return (String) mStyleMap.get("text-indent");
    }

    public String getUnderLine() {
        // Reads the same key as getTextDecoration, but returns null instead of parsing when no
        // style attribute exists.
        String underLine = attr("text-decoration");
        if (underLine != null) {
            return underLine;
        }
        if (attr("style") == null) {
            return null;
        }
        parseStyle();
        return (String) mStyleMap.get("text-decoration");
    }

    public boolean isBlockLayoutNode() {
        // Block status comes from the inherited isBlock; ForeignELement overrides this to always
        // be a block.
        return isBlock();
    }

    @Override
    public void layoutStage1(PageEntry layoutContainer, LayoutInfo parentLayoutInfo, LayoutStage nodeLayoutInfo,
                             LayoutContext style) {
        // Stage one only delegates to layoutStageInvariant, which is empty here, so subclasses
        // override that hook.
        layoutStageInvariant(layoutContainer, parentLayoutInfo, nodeLayoutInfo, style);
    }

    @Override
    public void layoutStage2(PageEntry layoutContainer, LayoutInfo parentLayoutInfo, LayoutContext style) {
    }

    protected void layoutStageInvariant(PageEntry pageEntry, LayoutInfo layoutInfo, LayoutStage stage,
                                        LayoutContext style) {
    }

    @Override
    public void lineBreaking(PageEntry pageEntry, LayoutInfo parentLayoutInfo, LayoutContext style,
                             LayoutableNode child, LineEntry currentLine, LayoutInfo childLayoutInfo,
                             boolean isFirstChildOfContainer) {
    }

    protected void parseStyle() {
        // Parses the style attribute once and caches the map; clear sets it back to null.
        if (mStyleMap == null) {
            mStyleMap = AttributeHelper.parseStyle(attr("style"));
        }
    }

    @Override
    public void setChildLayoutInformation(PageEntry pageEntry, LayoutInfo parentLayoutInfo, LayoutContext style,
                                          LayoutableNode child, LayoutInfo childLayoutInfo,
                                          boolean isFirstChildOfContainer) {
        // A child shares its parent's container, so inline content attaches to the enclosing
        // block's LayoutInfo.
        childLayoutInfo.setLayoutInfoContainer(parentLayoutInfo.getLayoutInfoContainer());
    }

    @Override
    public void setContentLength(int contentLength) {
        mContentLength = contentLength;
    }

    @Override
    public void setLayoutInformation(PageEntry pageEntry, LayoutInfo layoutInfo, LayoutContext style) {
        // LAYOUT_WIDTH and LAYOUT_HEIGHT must be set as Float somewhere in the context chain;
        // LayoutContextImpl has no default for either, so an unset value fails on unboxing and a
        // Double fails the cast.
        layoutInfo.setLayoutWidth(((Float) style.getParameter(Parameter.LAYOUT_WIDTH)).floatValue());
        layoutInfo.setLayoutHeight(((Float) style.getParameter(Parameter.LAYOUT_HEIGHT)).floatValue());
        // A block node becomes its own container: its BlockEntry is styled, the LayoutInfo is
        // marked as its own container and owned by that entry, and the page appends it, passing
        // the inverse of isLayoutForward.
        if (isBlockLayoutNode()) {
            BlockEntry blockEntry = new BlockEntry(this, layoutInfo);
            blockEntry.applyStyleAttributes(style);
            layoutInfo.setLayoutInfoContainer(layoutInfo);
            layoutInfo.setOwner(blockEntry);
            pageEntry.appendBlockContainer(this, blockEntry, !pageEntry.isLayoutForward());
        } else if (layoutInfo.getLayoutInfoContainer() == null) {
            pageEntry.needCreateExtraBlock(this);
        }
    }

    @Override
    public void updateFromLayoutedChild(PageEntry pageEntry, LayoutInfo parentLayoutInfo, LayoutContext style,
                                        LayoutableNode child, LayoutInfo childLayoutInfo) {
    }
}

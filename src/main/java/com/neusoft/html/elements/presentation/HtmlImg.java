/*
 * Lays out an img element as a single inline image. It reads the class, src, optional filepath,
 * width and height attributes. From the page's shared skip counters it decides whether this image
 * is skipped or placed. A placed image becomes an ImageObject inside an Image node, which goes
 * into a new LineEntry handed to the parent container's line breaking. The image's content length
 * advances the same first-paragraph skip count that other content uses. It has no children to lay
 * out or draw.
 */
package com.neusoft.html.elements.presentation;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.support.attributes.AttributeHelper;
import com.neusoft.html.elements.support.attributes.PositionType;
import com.neusoft.html.elements.support.graphic.GraphicHelper;
import com.neusoft.html.elements.support.graphic.ImageObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutInfoImpl;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.Image;
import com.neusoft.html.layout.nodes.LineEntry;
import com.neusoft.html.layout.nodes.PageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.tree.Tag;

import java.util.List;

public class HtmlImg extends AbsHtmlElement {
	public static final String ELEMENT = "img";

	public HtmlImg(Tag tag, String baseUri) {
		super(tag, baseUri);
	}

	public HtmlImg(Tag tag, String baseUri, Attributes attributes) {
		super(tag, baseUri, attributes);
	}

	protected String getImageClass() {
		return attr("class");
	}

	protected String getImagePath() {
		return attr("src");
	}

	/**
	 * Uses the filepath attribute when it is non-empty, and falls back to src when it is absent or
	 * empty.
	 */
	public String getImageLocalPath() {
		String filepath = attr("filepath");
		if (filepath == null || filepath.length() <= 0) {
			return getImagePath();
		}
		else {
			return filepath;
		}
	}

	protected String getImageWidth() {
		return attr("width");
	}

	protected String getImageHeight() {
		return attr("height");
	}

	@Override
	public List getChildrenToLayout() {
		return null;
	}

	@Override
	public List getChildrenToDraw() {
		return null;
	}
	
	@Override
	public boolean isBlockLayoutNode() {
		return false;
	}

	@Override
	protected void layoutStageInvariant(final PageEntry root, final LayoutInfo info,
			final LayoutStage preLayoutStage, final LayoutContext context) {
		/**
		 * NOTE: HtmlImg Layout State Machine
		 */
		boolean layoutForward = root.isLayoutForward();
		int startInFirstPara = root.getStartInFirstPara();
		int firstParaSkipCount = root.getFirstParaSkipCount();
		int contentLength = getContentLength();
		// Forward layout: until the page has started, content lengths add to the skip count. When
		// adding this image would pass startInFirstPara, the count is clamped to it and layout
		// begins with this image. Example: with start 10 and skip 8, a length of 1 gives 9 and the
		// image is skipped, while a length of 3 gives 11, so the count becomes 10 and the image is
		// placed.
		if (layoutForward) {
			if (root.hasStartLayout()) {
			} else {
				int newFirstParaSkipCount = firstParaSkipCount + contentLength;
				if (newFirstParaSkipCount <= startInFirstPara) {
					root.setFirstParaSkipCount(newFirstParaSkipCount);
					return;
				} else {
					root.setFirstParaSkipCount(startInFirstPara);
					root.setHasStartLayout(true);
				}
			}
		} else {
			// Backward layout: while the first paragraph is unfinished, the image is placed only
			// if the running count stays at or below startInFirstPara. The image that crosses it
			// closes the paragraph and is not placed.
			if (!root.isFirstParaLayouted()) {
				int newFirstParaSkipCount = firstParaSkipCount + contentLength;
				if (newFirstParaSkipCount > startInFirstPara) {
					root.setFirstParaSkipCount(startInFirstPara);
					root.setFirstParaLayouted(true);
					return;
				} else {
					root.setFirstParaSkipCount(newFirstParaSkipCount);
				}
			} else {
				int firstParaId = root.getFirstParaId();
				int curParaId = root.getCurParaId();
				// Once the first paragraph is finished, any further content of that same paragraph
				// is skipped.
				if (curParaId == firstParaId) {
					return;
				}
			}
		}
		// The container owner is cast to CustomizeNode; if it is null, line breaking below is
		// skipped.
		CustomizeNode parentNode = (CustomizeNode) info.getLayoutInfoContainer().getOwner();
		float layoutWidth = info.getLayoutWidth();
		float layoutHeight = info.getLayoutHeight();
		PositionType positionType = AttributeHelper.parseImageType(getImageClass());
		String imageLocalPath = getImageLocalPath();
		ImageObject img = GraphicHelper.createImageObject(imageLocalPath, getImageWidth(), getImageHeight(),
				layoutWidth, layoutHeight, positionType);

        /**
         * NOTE: Add the image as LineElement to its parent lineEntry
         *
         */
        info.addGraphicsObject(img);
        // The image takes the full layout width and the height computed by createImageObject.
        info.setWidth(layoutWidth);
        info.setHeight(img.height);
        info.setPositionType(positionType);
        info.setFakeCharactor('\ue004');
        info.setIsContainer(false);
        info.setContentLength(getContentLength());
		Image imageLayoutNode = new Image(this, info);
		info.setOwner(imageLayoutNode);
		LayoutInfo lineLayoutInfo = new LayoutInfoImpl();
        LineEntry lineEntry = new LineEntry(parentNode, lineLayoutInfo);
        lineLayoutInfo.setOwner(lineEntry);
        // A new line holding only this image is given to the parent's line breaking with
        // previousSucc set to true.
        lineEntry.addChild(imageLayoutNode);
        if (parentNode != null) {
            parentNode.lineBreaking(root, parentNode.getLayoutInfo(), parentNode.getLayoutContext(),
					this, lineEntry, lineLayoutInfo, true);
        }
        // If line breaking left the line at NONE, for example when there is no parent, the line
        // runs stage one itself so it still gets laid out.
        if (LayoutStage.NONE.equals(lineLayoutInfo.getLayoutStage())) {
            lineEntry.layoutStage1(root, lineLayoutInfo, LayoutStage.STAGE1, null);
        }
		// The path is recorded only for placed images, because skipped ones returned earlier.
		root.addImage(imageLocalPath);
	}
}

/*
 * Displays one page of a parsed HTML document and splits the document into pages by character
 * offset. loadHtmlContent parses the input while HtmlViewerElementObserver counts text and image
 * lengths, then processBodyNode groups the body into paragraphs and rebuilds the total in
 * mContentLength. seekToPageByOffset lays paragraphs out into a PageEntry, forward or backward
 * from an offset, moves their lines into page coordinates and drops lines that cross the top or
 * bottom margin. Text size, spacing, color and layout size are passed to the layout nodes through
 * mLayoutContextImpl and read during layout. setPageEntry or showPageEntry then shows a page,
 * either directly or through a cached bitmap.
 */
package com.neusoft.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.html.context.LayoutContext;
import com.neusoft.html.context.LayoutContextImpl;
import com.neusoft.html.context.Parameter;
import com.neusoft.html.elements.AbsHtmlElement;
import com.neusoft.html.elements.ElementObserver;
import com.neusoft.html.elements.HtmlElementFactory;
import com.neusoft.html.elements.Paragraph;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlP;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.support.attributes.Margin;
import com.neusoft.html.elements.support.font.FontFactory;
import com.neusoft.html.elements.support.graphic.GraphicsObject;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.LayoutStage;
import com.neusoft.html.layout.LayoutableNode;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.PageEntry;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Document;
import com.neusoft.html.parser.nodes.Element;
import com.neusoft.html.parser.nodes.Node;
import com.neusoft.html.parser.tree.Parser;
import com.neusoft.html.parser.tree.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Html浏览器画板类
 */
public class HtmlViewer extends RelativeLayout {
	private static final String TAG = "HtmlViewer";

	/** java层文档对象缓存 */
	private Document mDocument;
	private Element mHtmlElement;   // 主节点
	public Element mBodyElement;    // body节点
	/**
	 * Set true by the element observer when the body element is reached; text and images are only
	 * counted after that, and loadHtmlContent resets it before each parse.
	 */
	boolean mIsInBody = false;

	private Parser mParser;        // html解析器
	/**
	 * Receives the base font size and height, color, line height multiplier, layout size and font
	 * family, and is handed to each node's applyStyleAttributes as the root context.
	 */
	private LayoutContextImpl mLayoutContextImpl;

	/** 段落集合 */
	private List mParagrahpList = new ArrayList();

	/** 绘制窗口起始高度 */
	private float mTopPosY = 0;
	/** 绘制窗口最高可用高度 */
	private float mBottomPosY = 854;

	/**
	 * The page drawn by onDraw; replaced by setPageEntry and showPageEntry.
	 */
	private PageEntry mPageEntry = null;

	public HtmlViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HtmlViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HtmlViewer(Context context) {
		super(context);
		init(context);
	}

	/** 是否段落间有间距 */
	private boolean isParagPaddingAvailable = false;
	
	/** 字体行高 */
	private float mFontHeight;
	/** 行距倍数 */
	private float mLineSpaceMulti = 0;
	/** 段间距倍数 */
	private float mParSpaceMulti = 0;
	/** 行距实际值 */
	private float mLineSpace = 0;
	/** 段间距实际值 */
	private float mParSpace = 0;
	/** 额外行距 */
	private float mAddLineSpace;
	/** 额外段间距 */
	private float mAddParSpace;
	
	/** 绘制区域高度 */
	private float mDrawHeight = 854;
	/** 绘制区域宽度 */
	private float mDrawWidth = 480;

	/** 行间距文本画笔 */
	private static Paint mPaint;
	private int mTextColor;
	private float mTextSize;
	protected TextView tempTextView;
	/**
	 * Static, so getApplication returns the context of the most recently constructed viewer for
	 * all instances.
	 */
	private static Context mContext;
	/** 每行缩进文本宽度 */
	private float mIndentedWidth;
	/** 每行缩进文本数量 */
	private int mIndentedNum = 2;
	private static boolean mIsOnlineOrMeb = true;
	/**
	 * Static, so the indent setting is shared by every viewer.
	 */
	private static boolean mIsParaIndented = false;
	public static String DefaultImagePath = "";

	/** 文档内容总长度 */
	int mContentLength = 0;

	/**
	 * 初始化坐标及绘图相关参数
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;

		// Must exist before initLocalValues, because setTextSize uses it to turn a size into
		// pixels.
		tempTextView = new TextView(context);

		// Created before initLocalValues because the text setters push their values into it.
		mLayoutContextImpl = new LayoutContextImpl();
		mParser = Parser.htmlParser();
		// mElementObserver is already set here, since field initializers run before the
		// constructor body calls init.
		HtmlElementFactory.registElmementObserver(mElementObserver);
		initLocalValues(mLayoutContextImpl);
		
		mMatrix = new Matrix();
	}

	/**
	 * 初始化绘图相关参数
	 * 
	 * @param layoutContext
	 */
	private void initLocalValues(LayoutContextImpl layoutContext) {
		mDrawWidth = 0;
		// Replaces the static paint, so every viewer instance draws with the new one.
		mPaint = new TextView(mContext).getPaint();
		
		mAddLineSpace = 0;
		mAddParSpace = 0;
		mTextSize = 54;
		mPaint.setAntiAlias(true);
		
		// Also derives font height, indent width and both spacings from the current multipliers,
		// which are still 0 at this point.
		setTextSize(mTextSize);
		setTextColor(0xff000000);
		
		// setTextSize called setParagraphSpace, which sets this flag to true, so it is cleared
		// again; paragraph spacing only counts once a caller sets it.
		isParagPaddingAvailable = false;
		mFontHeight = getFontHeight();
		mIndentedWidth = mPaint.getTextSize() * mIndentedNum;
	}

	/**
	 * 计算当区节点内容长度之和
	 * 
	 * @param block
	 * @return
	 */
	static public int caculateLenght(LayoutableNode block) {
		// Adds the node's own content length to the recursive totals of every child from
		// getChildrenToLayout; a null child list counts as no children.
		int blockLenght = 0;
		blockLenght += block.getContentLength();
		List childs = block.getChildrenToLayout();
		Iterator childs_Iterator = null;
		if (childs != null) {
			childs_Iterator = childs.iterator();

		}
		if (childs_Iterator != null) {
			while (childs_Iterator.hasNext()) {
				LayoutableNode childBlock = (LayoutableNode) childs_Iterator
						.next();
				blockLenght += caculateLenght(childBlock);
			}

		}
		return blockLenght;
	}
	
	static public int caculateImgLength(HtmlImg imgNode) {
		int imgLength = 0;
		String imgPath = imgNode.attr("src");
		// In this mode the length of the src file name counts; e.g. "a/b/pic.png" is 11 long with
		// its last slash at 3, giving 11 - 3 - 1 = 7, and a path with no slash counts whole.
		if (mIsOnlineOrMeb == true) {
			if (imgPath != null) {
				// 图片长度按文件名长度计算
				imgLength = imgPath.length()
						- imgPath.lastIndexOf("/") - 1;
			}
		} else {
			// Otherwise the length of the element's string form counts.
			String imgText = imgNode.toString();
			imgLength = imgText.length();
		}

		return imgLength;
	}	

	/**
	 * 清空页面对象节点
	 * 
	 * @param root
	 */
	static public void clearCustomizeNode(CustomizeNode root) {
		LayoutInfo layoutInfo = root.getLayoutInfo();
		if (layoutInfo != null)
			layoutInfo.clear();
		// Each child is cast to CustomizeNode, so every node in the draw tree must be one.
		List childs = root.getChildrenToDraw();
		if (childs != null) {
			Iterator childs_Iterator = childs.iterator();
			while (childs_Iterator.hasNext()) {
				LayoutableNode childBlock = (LayoutableNode) childs_Iterator
						.next();
				clearCustomizeNode((CustomizeNode) childBlock);
			}
			// The child list is emptied only after each child has been cleared recursively.
			childs.clear();
		}

		root.clear();
	}

	/**
	 * 清空页面对象节点
	 * 
	 * @param root
	 */
	static public void clearLayoutableNode(LayoutableNode root) {
		List childs = root.getChildrenToDraw();
		if (childs != null) {
			Iterator childs_Iterator = childs.iterator();
			while (childs_Iterator.hasNext()) {
				LayoutableNode childBlock = (LayoutableNode) childs_Iterator
						.next();
				clearLayoutableNode(childBlock);
			}
			childs.clear();
		}

		root.clear();
	}

	static public Context getApplication() {
		return mContext;
	}

	/**
	 * Counts body content while the parser builds elements.
	 */
	private ElementObserver mElementObserver = new HtmlViewerElementObserver(this);
	
	public void setLineSpace(float lineSpace, float lineSpaceMultiply) {
		// 设置行间距
		mLineSpaceMulti = lineSpaceMultiply;
		mLineSpace = lineSpace;
		float lineHeight = mFontHeight * lineSpaceMultiply;
		
		// The multiplier wins if it gives at least one font height and at least the fixed spacing;
		// e.g. font height 20, multiplier 1.5 and spacing 25 give 30, so 10 extra; multiplier 1.0
		// gives 20 < 25, so the fixed spacing adds 5.
		if (lineHeight >= mFontHeight && lineHeight >= lineSpace) {
			// 所设行间距参数合理
			mAddLineSpace = lineHeight - mFontHeight;
		} else if (lineSpace > mFontHeight) {
			// 所设行间距参数不合理，用固定数值
			mAddLineSpace = lineSpace - mFontHeight;
		} else {
			// 所设行间距不合理，按文本行高绘制
			mAddLineSpace = 0;
		}
		
		// 适配新模块
		mLayoutContextImpl.setParameter(Parameter.BASE_LINE_RELATIVE_HEIGHT, lineSpaceMultiply);
	}
	
	/**
	 * 获取行高
	 * 
	 * @return
	 */
	public float getLineHeight() {
		// Font height plus the extra spacing worked out in setLineSpace.
		return getFontHeight() + mAddLineSpace;
	}

	/**
	 * 获取额外行距
	 * 
	 * @return
	 */
	public float getLineSpace() {
		return mAddLineSpace;
	}

	public void setParagraphSpace(float paraSpace, float paraSpaceMultiply) {
		mParSpaceMulti = paraSpaceMultiply;
		mParSpace = paraSpace;
		float parHeight = mFontHeight * paraSpaceMultiply;
		// Set on every call, including the one made by setTextSize.
		isParagPaddingAvailable = true;
		// Unlike setLineSpace this test is strict, so multiplier 1.0 never takes the first branch;
		// e.g. font height 20, multiplier 1.0, spacing 30 gives 10 extra from the fixed value.
		if (parHeight > mFontHeight && parHeight >= paraSpace) {
			mAddParSpace = parHeight - mFontHeight;
		} else if (paraSpace > mFontHeight) {
			mAddParSpace = paraSpace - mFontHeight;
		} else {
			mAddParSpace = 0;
		}
	}

	/**
	 * 获取段具体
	 * 
	 * @return
	 */
	public float getParagraphSpace() {
		return mAddParSpace;
	}

	public boolean getParagPaddingAvailable() {
		return isParagPaddingAvailable;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
		mPaint.setColor(mTextColor);
		// 适配新模块
		mLayoutContextImpl.setParameter(Parameter.FONT_COLOR, mTextColor);
	}

	public int getTextColor() {
		return mTextColor;
	}

	public void setTextSize(float textSize) {
		// TextView.setTextSize(float) treats the value as scaled pixels and getTextSize returns
		// pixels, so mTextSize and the paint hold pixels; at a scaled density of 2, 54 becomes
		// 108.
		tempTextView.setTextSize(textSize);
		textSize = tempTextView.getTextSize();
		mPaint.setTextSize(textSize);
		mTextSize = textSize;
		
		mFontHeight = getFontHeight();
		// The indent is mIndentedNum character widths, taken as the text size.
		mIndentedWidth = mPaint.getTextSize() * mIndentedNum;
		
		// Both spacings depend on font height, so they are recomputed from the stored values.
		setLineSpace(mLineSpace, mLineSpaceMulti);
		setParagraphSpace(mParSpace, mParSpaceMulti);
		
		mLayoutContextImpl.setParameter(Parameter.BASE_FONT_SIZE, textSize);
		mLayoutContextImpl.setParameter(Parameter.BASE_FONT_HEIGHT, mFontHeight);
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void setDrawWidth(float width) {
		mDrawWidth = width;
	}

	public float getDrawWidth() {
		return mDrawWidth;
	}

	public void setDrawHeight(float height) {
		mDrawHeight = height;
		
	}

	public float getDrawHeight() {
		return mDrawHeight;
	}

	public void setDrawScale(float width, float height) {
		mDrawWidth = width;
		mDrawHeight = height;
		
	}
	
	public Paint getPaint(){
		return mPaint;
	}
	
	/** 页边距 */
	private Margin mPageMagin = new Margin(0, 0, 0, 0);
	public void setLayoutScale(int width, int height, Margin margin) {
		mPageMagin = margin;
		// E.g. 480 x 854 with left and right margins of 20 and top and bottom margins of 30 gives
		// a 440 x 794 layout area, mTopPosY 30 and mBottomPosY 824.
		mDrawWidth = width - mPageMagin.left - mPageMagin.right;
		mDrawHeight = height - mPageMagin.top - mPageMagin.bottom;
		
		// 适配新的布局方式
		mLayoutContextImpl.setParameter(Parameter.LAYOUT_WIDTH, mDrawWidth);
		mLayoutContextImpl.setParameter(Parameter.LAYOUT_HEIGHT, mDrawHeight);
				
		mTopPosY = mPageMagin.top;
		// moveLine drops lines that cross mTopPosY or mBottomPosY.
		mBottomPosY = height - mPageMagin.bottom;
		
	}

	public float getFontHeight() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so this is the full height from the top of the glyphs to their
		// bottom.
		return fm.descent - fm.ascent;
	}

	public int getLayoutContentLength() {
		return mContentLength;
	}

	public int getPageLength() {
		return 0;
	}
	
	public PageEntry getCurPagaEntry() {
		return mPageEntry;
	}

	public boolean isParaIndented() {
		return mIsParaIndented;
	}

	public void setParaIndented(boolean indented) {
		mIsParaIndented = indented;
	}

	private boolean mNeedDraw = true;
	HtmlViewerObserver mObserver;

	private Matrix mMatrix;
	protected Bitmap mDrawCacheBitmap;
	protected Canvas mDrawCacheCanvas;
	private boolean mHasCreateCacheBitmap = false;
	public void createCacheBitmap() {
		if (!mHasCreateCacheBitmap) {
			// Runs only while no cache exists for the current page; a previous bitmap is recycled
			// first.
			if (mDrawCacheBitmap != null && !mDrawCacheBitmap.isRecycled()) {
				mDrawCacheBitmap.recycle();
			}
			mDrawCacheBitmap = null;
			try {
				// A view that has not been measured yet gets no cache.
				if (this.getWidth() > 0 && this.getHeight() > 0) {
					mDrawCacheBitmap = Bitmap.createBitmap(this.getWidth(),
							this.getHeight(), Bitmap.Config.ARGB_4444);
					mDrawCacheCanvas = new Canvas(mDrawCacheBitmap);
					// The flag is still false here, so onDraw, reached through draw, paints the
					// page instead of the missing bitmap.
					this.draw(mDrawCacheCanvas);
					mHasCreateCacheBitmap = true;
				}
			} catch (Exception ex) {
				if (mDrawCacheBitmap != null && !mDrawCacheBitmap.isRecycled()) {
					mDrawCacheBitmap.recycle();
				}
				mDrawCacheBitmap = null;
				mHasCreateCacheBitmap = false;
			} catch (OutOfMemoryError oom) {
				if (mDrawCacheBitmap != null && !mDrawCacheBitmap.isRecycled()) {
					mDrawCacheBitmap.recycle();
				}
				mDrawCacheBitmap = null;
				mHasCreateCacheBitmap = false;
			}
		}
	}

	public void setNeedDraw(boolean needDraw) {
		mNeedDraw = needDraw;
	}

	public void setPageEntry(PageEntry pageEntry) {
		// Cleared so the next onDraw paints the new page instead of the old bitmap.
		mHasCreateCacheBitmap = false;

		this.mPageEntry = pageEntry;

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mNeedDraw) {
			// The cached bitmap is drawn with mMatrix, which keeps the identity value it had when
			// init created it.
			if (mHasCreateCacheBitmap && mDrawCacheBitmap != null
					&& !mDrawCacheBitmap.isRecycled()) {
				canvas.drawBitmap(mDrawCacheBitmap, mMatrix, null);
			} else {
				if (mPageEntry != null) {
					drawPage(canvas, mPageEntry);
				}
			}
		}
	}

	/**
	 * 绘制页面中各行的图形对象
	 */
	public void drawPage(Canvas canvas, PageEntry pageEntry) {
		// Each line's children are shapes whose layout info holds a page position and the graphics
		// objects painted at it.
		Iterator lineIterator = pageEntry.getLines().iterator();
		while (lineIterator.hasNext()) {
			LayoutableNode line = (LayoutableNode) lineIterator.next();
			for (LayoutableNode shape : (List<LayoutableNode>) line.getChildrenToDraw()) {
				LayoutInfo shapeLayoutInfo = ((CustomizeNode) shape).getLayoutInfo();
				float posX = shapeLayoutInfo.getPosX();
				float posY = shapeLayoutInfo.getPosY();
				for (GraphicsObject graphicsObject : (List<GraphicsObject>) shapeLayoutInfo.getGraphicObjects()) {
					graphicsObject.paint(posX, posY, canvas, null);
				}
			}
		}
	}
	
	public void loadHtmlContent(String file, int startOffset) {
		if (mObserver != null) {
			// mObserver, when registered, receives PROCESS_START here and PROCESS_SUCCESS once the
			// body has been processed.
			mObserver.a(PROCESS_START);
		}

		// Reset before parsing because the observer callbacks add to these while the parser runs.
		mContentLength = 0;
		mIsInBody = false;
		mParagrahpList.clear();

		// Parsing triggers the element observer callbacks; the body is taken as the last child of
		// the document's first element.
		mDocument = mParser.parseInput(file, "");
		mHtmlElement = mDocument.children().first();
		mBodyElement = mHtmlElement.children().last();
		processBodyNode();

		if (mObserver != null) {
			mObserver.a(PROCESS_SUCCESS);
		}
	}
	
	/**
	 * 循环获取段落节点子节点长度
	 */
	private void processBodyNode() {
		mContentLength = 0;
		mParagrahpList.clear();
		collectParagraphs((Element) mBodyElement);
		// A run's length is known once it is whole.
		for (LayoutableNode paragraph : (List<LayoutableNode>) mParagrahpList) {
			// HtmlP paragraphs were measured in addParagraph; loose paragraphs still have length 0
			// because children were appended to them after they were listed.
			if (paragraph instanceof Paragraph && paragraph.getContentLength() == 0) {
				addLength(paragraph);
			}
		}
	}

	/**
	 * The paragraphs of a block, in order: each HtmlP child, the paragraphs of each other block
	 * child, and each run of text and inline elements between them, which is put into a
	 * Paragraph of its own in the run's place (a run of blank text is left as it is).
	 * mContentLength is rebuilt from them, replacing the running total gathered during parsing.
	 */
	private void collectParagraphs(Element block) {
		// The block's raw node list, edited directly so that loose runs can be moved into a new
		// paragraph.
		List<Node> nodes = block.childNodes();
		Paragraph loose = null;
		for (LayoutableNode child : (List<LayoutableNode>) ((LayoutableNode) block)
				.getChildrenToLayout()) {
			if (child instanceof HtmlP) {
				loose = null;
				addParagraph(child);
			} else if (child instanceof AbsHtmlElement
					&& ((AbsHtmlElement) child).isBlockLayoutNode()) {
				loose = null;
				collectParagraphs((Element) child);
			} else if (loose != null) {
				nodes.remove(child);
				loose.appendChild((Node) child);
			} else if (!(child instanceof HtmlTextNode)
					|| ((HtmlTextNode) child).text().trim().length() > 0) {
				loose = new Paragraph(new Tag(HtmlP.ELEMENT, true), "", new Attributes());
				// The new paragraph is appended, the last entry of the node list is removed, and
				// the run's first child's slot is overwritten with the paragraph so that it takes
				// the run's place.
				block.appendChild(loose);
				nodes.remove(nodes.size() - 1);
				nodes.set(nodes.indexOf(child), loose);
				loose.appendChild((Node) child);
				// Listed here but measured later in processBodyNode.
				mParagrahpList.add(loose);
			}
		}
	}

	private void addParagraph(LayoutableNode paragraph) {
		mParagrahpList.add(paragraph);
		addLength(paragraph);
	}

	private void addLength(LayoutableNode paragraph) {
		// Stores the paragraph's total on it and adds it to the document total.
		int length = caculateLenght(paragraph);
		paragraph.setContentLength(length);
		mContentLength += length;
	}

	public PageEntry nextPage(int startOffset) {
		return seekToPageByOffset(startOffset, true);
	}

	public void preLayoutTest(int startOffset) {
		PageEntry entry = null;
		// Lays out each page in turn from startOffset to the end, advancing by each page's content
		// length and passing each page to mObserver.
		while (startOffset < mContentLength) {
			entry = nextPage(startOffset);
			if (entry != null) {
				startOffset += entry.getContentLength();
			}
			if (mObserver != null) {
				mObserver.a(entry);
			}
		}
	}

	public PageEntry prePage(int startOffset) {
		return seekToPageByOffset(startOffset, false);
	}

	public void registHtmlViewerObserver(HtmlViewerObserver observer) {
		mObserver = observer;
	}

	public PageEntry seekToPageByOffset(int offset, boolean forward) {
		return layoutParagrapList(mParagrahpList, offset, forward, true);
	}

	public PageEntry layoutParagrapList(List paraList, int offsetParam,
			boolean forward, boolean isByContentLength) {
		// Turns an absolute offset into a paragraph index and a position inside that paragraph,
		// then lays out one page from there.
		int offset = 0;
		int paraIndex = 0;
		int startInFirstParaLining = 0;
		int firstParaLength = 0;
		PageEntry pageEntry = new PageEntry((LayoutableNode) mBodyElement, null);
		LayoutableNode firstPara = null;
		if (isByContentLength) {
			// start at current startParaNode and seek to next page with offset
			if (forward) {
				int contentLength = 0;
				for (Iterator iterator = paraList.iterator(); iterator
						.hasNext();) {
					firstPara = (LayoutableNode) iterator.next();
					contentLength = firstPara.getContentLength();
					// Forward, an offset on a boundary starts the next paragraph; e.g. lengths 10,
					// 20, 30 and offset 10 give index 1 with position 0.
					if (offset + contentLength <= offsetParam) {
						offset += contentLength;
						paraIndex++;
						continue;
					} else {
						break;
					}
				}
				firstParaLength = contentLength;
				startInFirstParaLining = offsetParam - offset;

			} else {
				int contentLength = 0;
				for (Iterator iterator = paraList.iterator(); iterator
						.hasNext();) {
					firstPara = (LayoutableNode) iterator.next();
					contentLength = firstPara.getContentLength();
					// Backward, the same offset ends the earlier paragraph: offset 10 gives index
					// 0 with position 10, its end.
					if (offset + contentLength < offsetParam) {
						offset += contentLength;
						paraIndex++;
						continue;
					} else {
						break;
					}
				}
				firstParaLength = contentLength;
				startInFirstParaLining = offsetParam - offset;
			}
		} else {// start form paragraph
			// Without content lengths the offset is taken as a position inside the first or last
			// paragraph, and firstParaLength stays 0.
			paraIndex = forward ? 0 : paraList.size() - 1;
			startInFirstParaLining = offsetParam;
		}

		// An offset at or past the total length, or an empty list, leaves paraIndex equal to the
		// list size, and this get throws IndexOutOfBoundsException.
		firstPara = (LayoutableNode) paraList.get(paraIndex);
		pageEntry.setStartParagraph(firstPara);
		pageEntry.setFirstParaLength(firstParaLength);
		pageEntry.setStartInFirstPara(startInFirstParaLining);
		pageEntry.setLayoutDirection(forward);
		pageEntry.setFirstParaId(paraIndex);
		pageEntry.setPageHeight(mDrawHeight);

		PageEntry entry = null;
		if (forward) {
			// Forward pages fix their start here and get their end from the laid-out length;
			// backward pages do the reverse.
			pageEntry.setStartInData(offsetParam);
			pageEntry.setHasStartLayout(false);
			entry = layoutForward(pageEntry, paraList, paraIndex,
					startInFirstParaLining);
		} else {
			pageEntry.setEndInData(offsetParam);
			pageEntry.setHasStartLayout(true);
			entry = layoutBackward(pageEntry, paraList, paraIndex,
					startInFirstParaLining);
		}
		return entry;
	}

	private PageEntry layoutForward(PageEntry pageEntry, List paraList,
			int paraIndex, int startInFirstParaLining) {
		// Lays out paragraphs in order until their total height reaches the page height, then
		// places them from the top margin down.
		int endParaIndex = paraList.size();
		List layoutedParaList = new ArrayList();
		LayoutableNode para = null;
		LayoutInfo layoutInfo;
		float totalLayoutHeight = 0;

		for (; paraIndex < endParaIndex; paraIndex++) {
			pageEntry.setCurParaId(paraIndex);
			para = (LayoutableNode) paraList.get(paraIndex);
			layoutInfo = layoutNode(pageEntry, para, LayoutStage.STAGE2,
					mLayoutContextImpl);

			if (!pageEntry.isFirstParaLayouted()) {
				pageEntry.setFirstParaLayouted(true);
			}
			
			layoutedParaList.add(para);
			totalLayoutHeight += layoutInfo.getHeight();
			pageEntry.setLayoutHeight(totalLayoutHeight);
			// The last paragraph may overrun the page; moveLine drops its lines that pass the
			// bottom margin.
			if (totalLayoutHeight >= mDrawHeight) {
				break;
			}
		}
		pageEntry.setPararaphCount(layoutedParaList.size());

		float posX = mPageMagin.left;
		float posY = mPageMagin.top;
		int pageLength = 0;
		LayoutInfo blockLayoutInfo;

		for (Iterator iterator = pageEntry.getChildrenToLayout().iterator(); iterator.hasNext();) {
			LayoutableNode block = (LayoutableNode) iterator.next();
			blockLayoutInfo = ((CustomizeNode) block).getLayoutInfo();

			/* update layoutInfo postion */
			pageLength += moveBlock(pageEntry, block, blockLayoutInfo, posX,
					posY, true);
			// Blocks are stacked one under another using their heights after clipping.
			posY += blockLayoutInfo.getHeight();
			pageEntry.addLines(block.getChildrenToDraw());
		}

		pageEntry.setContentLength(pageLength);
		// The page's end is its start plus the content length of the lines that were kept.
		pageEntry.setEndInData(pageEntry.getStartInData() + pageLength);

		return pageEntry;
	}

	/**
	 * 从指定段落向前布局一页，页面底部对齐
	 * 
	 * @param pageEntry
	 * @param paraList
	 * @param paraIndex
	 * @param startInFirstParaLining
	 * @return
	 */
	private PageEntry layoutBackward(PageEntry pageEntry, List paraList,
			int paraIndex, int startInFirstParaLining) {
		List layoutedParaList = new ArrayList();
		LayoutableNode para = null;
		LayoutInfo layoutInfo;
		float totalHeight = 0;
		// Lays out paragraphs from paraIndex toward the start; each is put first in the list so
		// the list stays in document order.
		for (; paraIndex >= 0; paraIndex--) {
			pageEntry.setCurParaId(paraIndex);
			para = (LayoutableNode) paraList.get(paraIndex);
			layoutInfo = layoutNode(pageEntry, para, LayoutStage.STAGE2,
					mLayoutContextImpl);

			if (!pageEntry.isFirstParaLayouted()) {
				pageEntry.setFirstParaLayouted(true);
			}

			layoutedParaList.add(0, para);
			totalHeight += layoutInfo.getHeight();
			pageEntry.setLayoutHeight(totalHeight);
			if (totalHeight >= mDrawHeight) {
				break;
			}
		}
		pageEntry.setPararaphCount(layoutedParaList.size());

		float posX = mPageMagin.left;
		// Starts so the content ends at the bottom; e.g. page height 800, total 1000 and top
		// margin 20 give -180, so the upper lines fall above the margin, while a 600 total gives
		// 220, clamped to 20 so short content starts at the top.
		float posY = mDrawHeight - totalHeight
				+ mPageMagin.top;
		if (posY > mPageMagin.top) {
			posY = mPageMagin.top;
		}
		int pageLength = 0;
		float newTotalHeight;
		LayoutableNode block = null;
		LayoutInfo blockLayoutInfo;
		boolean needVerticalAlign = true;
		for (Iterator iterator = pageEntry.getChildrenToLayout().iterator(); iterator
				.hasNext();) {
			block = (LayoutableNode) iterator.next();
			blockLayoutInfo = ((CustomizeNode) block).getLayoutInfo();

			float originHeight = blockLayoutInfo.getHeight();
			/* update layoutInfo postion */
			pageLength += moveBlock(pageEntry, block, blockLayoutInfo, posX,
					posY, true);
			newTotalHeight = blockLayoutInfo.getHeight();
			if (needVerticalAlign && newTotalHeight != originHeight) {
				// 首个被裁剪的块移回页面顶部
				moveBlock(pageEntry, block, blockLayoutInfo, 0, -(posY
						+ originHeight - newTotalHeight - mPageMagin.top), false);
				blockLayoutInfo.moveTo(mPageMagin.left, mPageMagin.top);
				posY = mPageMagin.top;
				needVerticalAlign = false;
			} else {
				newTotalHeight = originHeight;
			}
			posY += newTotalHeight;
			pageEntry.addLines(block.getChildrenToDraw());
		}

		pageEntry.setContentLength(pageLength);
		// The start is derived from the end fixed in layoutParagrapList.
		pageEntry.setStartInData(pageEntry.getEndInData() - pageLength);

		return pageEntry;
	}

	private int moveBlock(PageEntry pageEntry, LayoutableNode block,
			LayoutInfo blockLayoutInfo, float posX, float posY,
			boolean isLeftToRight) {
		int blockLength = 0;
		List childs = block.getChildrenToDraw();
		int childs_count = childs.size();

		// Shifts the block, then each of its lines, by posX and posY.
		blockLayoutInfo.moveRelative(posX, posY);

		CustomizeNode line;
		LayoutInfo lineLayoutInfo;
		boolean needUpdateBlockInfo = false;
		int paragraphCount = pageEntry.getParagraphCount();
		boolean needVerticalAlign = isLeftToRight;
		for (int i = 0; i < childs_count; i++) {
			// Clipping stays on except when the page holds a single paragraph with at most one
			// line, so such a line is always kept.
			if (needVerticalAlign && paragraphCount == 1) {
				if (childs_count <= 1) {
					needVerticalAlign = false;
				}
			}
			LayoutableNode childLine = (LayoutableNode) childs.get(i);
			blockLength += moveLine(pageEntry, block, blockLayoutInfo,
					childLine, posX, posY, needVerticalAlign);
			line = (CustomizeNode) childLine;
			lineLayoutInfo = line.getLayoutInfo();
			if (lineLayoutInfo == null) {
				// 超出绘制区域的行被移除
				childs_count--;
				i--;
				childs.remove(childLine);
				needUpdateBlockInfo = true;
			}
		}

		if (needUpdateBlockInfo) {
			// Lines were removed, so the block's layout is recomputed.
			block.layoutStage2(pageEntry, blockLayoutInfo,
					block.getLayoutContext());
		}
		return blockLength;
	}

	private int moveLine(PageEntry pageEntry, LayoutableNode block,
			LayoutInfo blockLayoutInfo, LayoutableNode line, float posX,
			float posY, boolean needVerticalAlign) {
		int lineLength = 0;
		LayoutableNode shape;
		LayoutInfo shapeLayoutInfo = ((CustomizeNode) line).getLayoutInfo();

		// The line's position on the page is its offset inside the block plus the block's offset.
		float lineMoveToY = shapeLayoutInfo.getPosY() + posY;
		float lineHeight = shapeLayoutInfo.getHeight();
		float lineDescent = shapeLayoutInfo.getDescent();
		// Height minus descent, i.e. the line's baseline, is what is tested against the bottom
		// margin.
		float lineBottomY = lineMoveToY + lineHeight - lineDescent;

		// A line whose baseline passes the bottom margin or whose top lies above the top margin is
		// dropped and counts no content; the block's descent or ascent on that side is zeroed.
		if (needVerticalAlign && (lineBottomY > mBottomPosY || lineMoveToY < mTopPosY)) {
			if (lineBottomY > mBottomPosY) {
				blockLayoutInfo.setDescent(0);
			} else {
				blockLayoutInfo.setAscent(0);
			}
			((CustomizeNode) line).setLayoutInfo(null);
			return lineLength;
		}

		List shapeList = line.getChildrenToDraw();
		LayoutStage lineLayoutStage = shapeLayoutInfo.getLayoutStage();
		// A line still at stage 1 is finished before it is placed.
		if (lineLayoutStage != LayoutStage.STAGE2) {
			line.layoutStage2(pageEntry, shapeLayoutInfo, null);
		}
		shapeLayoutInfo.moveRelative(posX, posY);

		LayoutInfo layoutInfo;
		for (Iterator iterator = shapeList.iterator(); iterator.hasNext();) {
			shape = (LayoutableNode) iterator.next();
			layoutInfo = ((CustomizeNode) shape).getLayoutInfo();
			// The line's length is the sum of its shapes' content lengths.
			layoutInfo.moveRelative(posX, posY);
			lineLength += layoutInfo.getContentLength();
		}

		return lineLength;

	}

	public void showPageEntry(PageEntry pageEntry) {
		mHasCreateCacheBitmap = false;
		this.mPageEntry = pageEntry;
		// postInvalidate allows this to be called from a non-UI thread. The cache flag is cleared
		// so the new page is drawn directly.
		postInvalidate();
	}
	
	public LayoutInfo layoutNode(PageEntry pageEntry, LayoutableNode node,
			LayoutStage stage, LayoutContext parentContext) {
		LayoutContext nodeLayoutContext = null;
		LayoutInfo nodeLayoutInfo = null;
		LayoutInfo childNodeInfo = null;

		// Lays out a node and its descendants depth first: each child gets its layout info from
		// the page entry and a style context derived from its parent.
		nodeLayoutInfo = pageEntry.getLayoutInfo(node);
		nodeLayoutContext = node.applyStyleAttributes(parentContext);
		node.setLayoutInformation(pageEntry, nodeLayoutInfo,
				nodeLayoutContext);

		Iterator<LayoutableNode> childs_Iterator = null;
		LayoutStage nodeStage = LayoutStage.STAGE2;
		List childs = node.getChildrenToLayout();
		if (childs != null) {
			childs_Iterator = childs.iterator();
		}
		LayoutableNode childNode;
		if (childs_Iterator != null) {
			// Children after the point where the page is full are not laid out.
			while (childs_Iterator.hasNext() && !pageEntry.isPageLayoutOver()) {
				childNode = childs_Iterator.next();
				node.setChildLayoutInformation(pageEntry, nodeLayoutInfo,
						nodeLayoutContext, childNode,
						pageEntry.getLayoutInfo(childNode), false);
				childNodeInfo = layoutNode(pageEntry, childNode,
						LayoutStage.STAGE1, nodeLayoutContext);
				// If any child remains at stage 1, the node is passed stage 1 as well; otherwise
				// stage 2.
				nodeStage = LayoutStage.STAGE1
						.equals(childNodeInfo.getLayoutStage()) ? LayoutStage.STAGE1
						: nodeStage;
				node.updateFromLayoutedChild(pageEntry, nodeLayoutInfo,
						nodeLayoutContext, childNode, childNodeInfo);
			}

		}

		node.layoutStage1(pageEntry, nodeLayoutInfo, nodeStage,
				nodeLayoutContext);

		return nodeLayoutInfo;
	}

	/**
	 * 设置默认字体
	 * 
	 * @param font
	 */
	public void setDefaultFont(Typeface font) {
		if (mLayoutContextImpl != null) {
			mLayoutContextImpl.setParameter(Parameter.FONT_FAMILY, font);
		}
		// The font is also registered with FontFactory under the name "default".
		FontFactory.setFontFamily("default", font);
	}

	public void clear() {
		if (mPageEntry != null) {
			mPageEntry.clear();
			mPageEntry = null;
		}
		
		if (mParagrahpList != null) {
			mParagrahpList.clear();
		}
		
		if (mDrawCacheBitmap != null && !mDrawCacheBitmap.isRecycled()) {
			mDrawCacheBitmap.recycle();
		}
		mDrawCacheBitmap = null;
		
		// After this the text setters cannot be called, because they pass values to
		// mLayoutContextImpl.
		mLayoutContextImpl = null;
		System.gc();
	}
	
	/** 是否需要释放上次解析文档内容 */
	private boolean mNeedFreePreDocument = true;
	/**
	 * Releases the body tree and the parsed document.
	 */
	public void clearDustDocumentData() {
		if (mBodyElement != null) {
			clearLayoutableNode((LayoutableNode) mBodyElement);
		}
		
		if (mDocument != null) {
			mDocument.clear();
			mDocument = null;
		}
	}
	
	public void switchDrawCache(boolean create) {
		if (mDrawCacheBitmap != null) {
			if (!mDrawCacheBitmap.isRecycled()) {
				mDrawCacheBitmap.recycle();
			}
			mDrawCacheBitmap = null;
		}
		
		// The flag is set before draw runs, and the old bitmap is already gone, so onDraw paints
		// the page into the new bitmap.
		mHasCreateCacheBitmap = create;
		
		if (mHasCreateCacheBitmap) {
			// getDrawingCache returns null unless the view's drawing cache is enabled; then a
			// bitmap is rendered here.
			Bitmap bitmap = getDrawingCache();
			try {
				if (bitmap == null && getWidth() > 0 && getHeight() > 0) {
					bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
							Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(bitmap);
					this.draw(canvas);
				}
				mDrawCacheBitmap = bitmap;

			} catch (Exception e) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (mDrawCacheBitmap != null && !mDrawCacheBitmap.isRecycled()) {
					mDrawCacheBitmap.recycle();
				}
				mDrawCacheBitmap = null;
				mHasCreateCacheBitmap = false;
			} catch (OutOfMemoryError oom) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (mDrawCacheBitmap != null && !mDrawCacheBitmap.isRecycled()) {
					mDrawCacheBitmap.recycle();
				}
				mDrawCacheBitmap = null;
				mHasCreateCacheBitmap = false;
			}
		}
	}
	
	/**
	 * Values passed to mObserver around loadHtmlContent.
	 */
	public final static int PROCESS_START = 1;
	public final static int PROCESS_SUCCESS = 2;
	public final static int PROCESS_FAILED = 3;
}

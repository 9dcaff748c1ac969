/*
 * Lays out a chapter's HTML in an HtmlViewer and hands out its pages one at a time as ComposedPage
 * objects. setSource should run first, then loadChapter, so the chapter, its base offset and its
 * laid-out length are known. After that, nextPage, prePage, advancePage and seekToOffset ask the
 * viewer for a PageEntry and wrap it with buildPage. Positions come in two forms: data offsets
 * inside the laid-out chapter, and chapter offsets, which add mOffsetInChapter. Only one entry and
 * one page are held at a time, and the image loader is driven through the viewer observer.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.util.Log;

import com.obletec.bplusc.content.ContentSource;
import com.obletec.bplusc.presenter.model.ChapterData;
import com.obletec.bplusc.reader.compose.ComposedPage;
import com.neusoft.html.HtmlViewer;
import com.neusoft.html.HtmlViewerObserver;
import com.neusoft.html.layout.nodes.PageEntry;

/**
 * 书籍的数据提供
 */
public class PageDataProvider {

	protected ChapterData mChapter;
	BookImageLoader imageLoader;
	private ContentSource contentSource;
	private HtmlViewer viewer;
	/**
	 * Base offset of the current chapter; adding it to a data offset gives a chapter offset.
	 */
	private int mOffsetInChapter = 0;
	private int mEndOffsetOfChapter = 0;
	private int mDataLength = 0;
	/**
	 * Data offset used as the starting point when no page is current. It is set by loadChapter and
	 * seekToOffset.
	 */
	private int mOffsetInData = 0;
	private boolean mIsLastChapter = false;
	/**
	 * End limit taken from the chapter data. For the last chapter, loadChapter replaces it with
	 * base plus laid-out length.
	 */
	private int mDataEndLimit = 0;
	/**
	 * Length reported by the viewer after layout; data offsets run from 0 up to this value.
	 */
	private int mLayoutContentLength = 0;
	private PageSourceType sourceType;
	private ComposedPage currentPage;
	private PageEntry currentEntry;
	protected int mCurrentChapterIndex;

	private HtmlViewerObserver viewerObserver = new ViewerObserverAdapter(this);

	private Context mContext = null;
	
	public void release() {
		clearCurrent();
	}
	
	/**
	 * Every page move calls this first, so only the newest entry and page stay referenced.
	 */
	private void clearCurrent() {
		if (currentEntry != null) {
			currentEntry.clear();
			currentEntry = null;
		}
		if (currentPage!= null) {
			currentPage.recycle();
			currentPage = null;
		}
	}

	public PageDataProvider(HtmlViewer htmlViewer, BookReader bookReader) {
		mContext = bookReader;
		this.mChapter = null;
		// Stays -2 until loadChapter stores a real index.
		mCurrentChapterIndex = -2;

		this.viewer = htmlViewer;
		imageLoader = new BookImageLoader(mContext, viewer);
		this.viewer.registHtmlViewerObserver(viewerObserver);
	}

	/**
	 * 获取下一页
	 */
	public synchronized ComposedPage nextPage() {
		ComposedPage page = null;
		// Continues from the end of the current page, or from mOffsetInData when no page is
		// current. Example: with a laid-out length of 5000 and a page ending at 5000, it returns
		// null to mark the chapter end and leaves the current page in place.
		int entryStart = mOffsetInData;
		if (currentPage!= null) {
			entryStart = currentPage.endInData;
		}
		if (entryStart >= mLayoutContentLength) {
			return page;
		}
		clearCurrent();
		currentEntry = viewer.nextPage(entryStart);
		currentPage = buildPage(currentEntry);
		return currentPage;
	}

	/**
	 * 获取特定dataStart的页
	 */
	public ComposedPage seekToOffset(int dataStart, boolean isCurrentChapter, int nextOrPrve) {
		// A seek within the current chapter goes to the laid-out end; any other seek turns the
		// chapter offset into a data offset.
		if (isCurrentChapter) {
			mOffsetInData = mLayoutContentLength;
		} else {
			mOffsetInData = dataStart - mOffsetInChapter;
		}

		// Out-of-range targets are clamped and the direction is forced. Example with base 1000 and
		// layout length 5000: dataStart 800 gives -200, so layout runs forward from 0. dataStart
		// 7000 gives 6000, so layout runs backward from 5000 and reaches the last page.
		if (mOffsetInData < 0) {
			mOffsetInData = 0;
			nextOrPrve = 1;
		} else if (mOffsetInData >= mLayoutContentLength) {
			mOffsetInData = mLayoutContentLength;
			nextOrPrve = 2;
		}

		Log.i("MebAndOnlinePageDataProvider", "seekToPageByOffsetInChapter() mOffsetInData = "
				+ mOffsetInData);
		clearCurrent();
		// A value of 1 lays out forward from the offset; any other value lays out backward.
		if (nextOrPrve == 1) {
			currentEntry = viewer.nextPage(mOffsetInData);
		} else {
			currentEntry = viewer.prePage(mOffsetInData);
		}
		currentPage = buildPage(currentEntry);
		return currentPage;
	}

	/**
	 * 构建ComposedPage的set函数放入此函数内调用
	 */
	public ComposedPage buildPage(PageEntry pageEntry) {
		ComposedPage newPage = new ComposedPage();
		// mChapter is null until loadChapter runs, so this needs a loaded chapter.
		newPage.setContentId(mChapter.getContentId());
		newPage.setChapterName(mChapter.getChapterName());
		newPage.setChapterId(mChapter.getChapterId());
		int offset_in_data = pageEntry.getStartInData();
		int offset_in_dataEnd = pageEntry.getEndInData();
		int offset_in_chapter = mOffsetInChapter + offset_in_data;
		int offset_in_chapterEnd = mOffsetInChapter + offset_in_dataEnd;
		newPage.setStartInChapter(offset_in_chapter);
		newPage.setEndInChapter(offset_in_chapterEnd);

		// The data end is the chapter limit until a page reaches that limit; then it becomes base
		// plus laid-out length.
		int mDataEnd = mDataEndLimit;
		if (offset_in_chapterEnd >= mDataEndLimit) {
			mDataEnd = mOffsetInChapter + mLayoutContentLength;
		}
		// markOffset is the page start unless the page reaches the data end. Example: base 1000,
		// layout 9500, limit 10000, and a last page ending at data 9500. The chapter end 10500
		// passes the limit, so the data end becomes 10500. Since 10500 is not below it, the mark
		// is 10500.
		int markOffset = offset_in_chapterEnd < mDataEnd ? offset_in_chapter : offset_in_chapterEnd;
		newPage.setDataEnd(mDataEnd);
		newPage.setMarkOffset(markOffset);

		newPage.startInData = offset_in_data;
		newPage.endInData = offset_in_dataEnd;
		newPage.setPageEntry(pageEntry);

		Log.i("MebAndonlinePageDataProvider", "mStartInData = " + offset_in_data
				+ " pageEndInData = " + offset_in_dataEnd);
		return newPage;

	}

	/**
	 * 设置数据源
	 */
	public void setSource(PageSourceType source, ContentSource dataAdapter) {
		// Should run before loadChapter, which reads sourceType to decide whether to rebuild the
		// HTML. Only ONLINE switches the image loader to online paths.
		this.sourceType = source;
		contentSource = dataAdapter;
		imageLoader.setDataSource(sourceType == PageSourceType.ONLINE, contentSource);
	}

	public void loadChapter(ChapterData chapterData, String contentKey,
			int chapterIndex, int offsetInData) {
		// Re-registering keeps layout callbacks coming to this provider. The image queue is reset
		// before the new HTML is laid out.
		viewer.registHtmlViewerObserver(viewerObserver);
		imageLoader.setChapter(chapterData, contentKey, chapterIndex);
		mChapter = chapterData;
		mCurrentChapterIndex = chapterIndex;
		mDataEndLimit = mChapter.getDataEndLimit();
		mDataLength = chapterData.getDataLength(mCurrentChapterIndex);
		mOffsetInChapter = mChapter.getChapterOffset(mCurrentChapterIndex);
		// mEndOffsetOfChapter uses the length from the chapter data, before that length is
		// replaced by the laid-out length below.
		mEndOffsetOfChapter = mOffsetInChapter + mDataLength;
		mIsLastChapter = mCurrentChapterIndex == mChapter.getChapterCount() - 1;

		String chapterHtml = mChapter.getContent();
		// Non-online HTML is reduced to its body content; online HTML is laid out as received.
		if (sourceType != PageSourceType.ONLINE) {
			chapterHtml = BookImageLoader.wrapHtmlBody(chapterHtml);
		}
		// Three private-use code points are turned into spaces before layout.
		chapterHtml = chapterHtml.replaceAll("[\\ue618\\ue011\\ue10b]", " ");

		// Layout receives mOffsetInData as it stands from the previous load; the new value is
		// computed only after this call.
		viewer.loadHtmlContent(chapterHtml, mOffsetInData);
		currentPage = null;
		mLayoutContentLength = viewer.getLayoutContentLength();
		mDataLength = mLayoutContentLength;
		if (mIsLastChapter) {
			mDataEndLimit = mOffsetInChapter + mLayoutContentLength;
		}

		// -1 means the chapter end; any other value is a chapter offset converted to a data
		// offset. Example: base 2000 and offsetInData 2300 give 300.
		if (offsetInData == -1) {
			mOffsetInData = mLayoutContentLength;
		} else {
			mOffsetInData = offsetInData - mOffsetInChapter;
		}
		// Negative results clamp to 0. Results beyond the laid-out length become length - 1, the
		// last data position.
		if (mOffsetInData < 0) {
			mOffsetInData = 0;
		} else if (mOffsetInData > mLayoutContentLength) {
			mOffsetInData = mDataLength - 1;
		}
		Log.i("", "mLayoutConentLength = " + mLayoutContentLength + " , mDataLength = "
				+ mDataLength);
	}

	public synchronized ComposedPage prePage() {
		ComposedPage page = null;
		// Steps back from the current page's start, or from mOffsetInData when no page is current.
		// It returns null at data 0 or below.
		int nPreStart = mOffsetInData;
		if (currentPage!= null) {
			nPreStart = currentPage.startInData;
		}
		Log.i("MebAndOnlinePageDataProvider", "prePage() startInData = " + nPreStart);

		if (nPreStart <= 0) {
			Log.i("MebAndOnlinePageDataProvider", "prePage() return null");
			return page;
		}
		clearCurrent();
		currentEntry = viewer.prePage(nPreStart);
		// When the previous page would start at 0, the first page is laid out forward from the
		// chapter start through seekToOffset instead, which also resets mOffsetInData to 0.
		if (currentEntry.getStartInData() == 0) {
			Log.i("MebAndOnlinePageDataProvider", "prePage()--> seekToPageByOffsetInChapter");
			page = seekToOffset(mOffsetInChapter, false, 1);
		} else {
			currentPage = buildPage(currentEntry);
			return currentPage;
		}
		return page;
	}
	
	/**
	 * Lays out again from the current page's own start rather than its end, giving a fresh page at
	 * the same position. Unlike nextPage, it has no end-of-chapter check.
	 */
	public synchronized ComposedPage advancePage() {
		int entryStart = mOffsetInData;
		if (currentPage!= null) {
			entryStart = currentPage.startInData;
		}
		clearCurrent();
		currentEntry = viewer.nextPage(entryStart);
		currentPage = buildPage(currentEntry);
		return currentPage;
		
	}

}

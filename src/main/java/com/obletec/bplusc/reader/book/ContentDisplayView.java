/*
 * Hosts the reading page. After inflation it wires up a text layout panel, chapter title, status
 * bar, selection pickers and share bar, then applies font size, line spacing, padding and screen
 * size from AppConfig. setPageContent pushes each page into the panel and updates the title and
 * percentage. setBackgroundTheme recolors the text and swaps backgrounds. Selection mode routes
 * touches to the panel and places the share bar near the pickers. A battery receiver is registered
 * in initViews and unregistered in release, which clears the fields the other methods use, so
 * release comes last.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.reader.compose.ComposedPage;
import com.obletec.bplusc.reader.localbook.LocalBookReadPannel;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;
import com.neusoft.html.LayoutView;
import com.neusoft.html.ReadPannel;
import com.neusoft.html.SelectStatusNotify;
import com.neusoft.reader.ui.pageflip.PageLayout;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 阅读视图。
 * 
 */
public class ContentDisplayView extends RelativeLayout {

	/**
	 * Chooses which panel initViews builds and which form of page setPageContent passes, so it has
	 * to be set before this view is inflated and kept for the view's lifetime.
	 */
	public static boolean isOnlineBook = false;

	private final String TAG = "ContentDisplayView";

	private BroadcastReceiver batteryReceiver;

	/**
	 * 共享工具条
	 */
	ShareToolBar shareToolBar;

	private Context context;

	/** 背景主题序号 */
	public int colorScheme;

	/** 页面上的文本阅读视图 */
	LayoutView readPanel;

	/** 文本显示视图 */
	private PageContentView pageContentView;

	/** 当前章节标题 */
	private TextView chapterTitleView;

	DisplayMetrics displayMetrics;
	private BitmapFactory.Options bitmapOptions;

	/** 字体大小 */
	private int fontSize;

	/** 行距值 */
	private float lineSpace;

	/** 排版模式 */
	public int layoutMode;

	/** 当前阅读百分比文本 */
	public String percentText = "";

	PageListener listener;
	PageLayout pageLayout;

	ReaderStatusBar statusBar;

	/**
	 * 左侧padding
	 */
	private int paddingLeft;

	/**
	 * 上侧padding
	 */
	private int paddingTop;

	/**
	 * 屏幕高度
	 */
	private int screenHeight;

	/**
	 * 屏幕宽度
	 */
	private int screenWidth;

	/**
	 * Uses one decimal place, so 0.375 of a chapter shows as 37.5%.
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#0.0");

	/** 当前显示的页面 */
	private ComposedPage currentPage;

	// 选择状态通知对象
	private SelectStatusNotify selectObserver;
	// 控制文本选择功能的开启与关闭
	boolean selectable = false;

	// 按住和拖动状态时的选择文本的指示图标
	ImageView beginPicker, endPicker;
	// 开始图标的高度
	int beginPickerHeight;
	// 结束图标的高度
	int endPickerHeight;
	// 指示图标的宽度
	int pickerWidth = 19;
	// 分享条的垂直偏移
	int lineOffset = 47;

	public ContentDisplayView(Context context) {
		this(context, null);
	}

	public ContentDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.batteryReceiver = new BatteryReceiver(this);
		this.selectObserver = new SelectObserver(this);
	}

	/**
	 * Runs from onFinishInflate, so the child views looked up by id already exist. The context is
	 * cast to Activity to read display metrics, so this view only works inside an Activity.
	 * readPanel has to be created before setLineSpacing, which writes through it.
	 */
	private void initViews() {
		AppConfig.load(this.context);
		this.displayMetrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		this.bitmapOptions = new BitmapFactory.Options();
		// Sets the requested decode size for background bitmaps in decodeRawBackground to the
		// screen size.
		this.bitmapOptions.outHeight = this.displayMetrics.heightPixels;
		this.bitmapOptions.outWidth = this.displayMetrics.widthPixels;
		this.pageContentView = (PageContentView) findViewById(R.id.reader_customize);
		this.chapterTitleView = (TextView) findViewById(R.id.reader_chapter_title);
		this.statusBar = (ReaderStatusBar) findViewById(R.id.reader_status_bar);
		this.statusBar.setSelectMode(false);
		if (!isOnlineBook) {
			this.readPanel = new LocalBookReadPannel(this.context);
		} else {
			this.readPanel = new ReadPannel(this.context);
		}
		this.pageContentView.setReadPanel(this.readPanel);
		this.fontSize = AppConfig.getFontSize();
		this.lineSpace = AppConfig.getLineSpace();
		this.colorScheme = AppConfig.getColorScheme();
		this.paddingLeft = AppConfig.getPaddingLeft();
		this.paddingTop = AppConfig.getPaddingTop();
		this.layoutMode = AppConfig.getLayoutMode();
		// 监听电池更新状态
		this.context.registerReceiver(this.batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		this.readPanel.setFontSize(this.fontSize);
		setLineSpacing(this.lineSpace);
		beginPicker = (ImageView) findViewById(R.id.reader_picker_begin);
		endPicker = (ImageView) findViewById(R.id.reader_picker_end);
		shareToolBar = (ShareToolBar) findViewById(R.id.reader_sharetoolbar);
		shareToolBar.setListener(new ShareToolBarListener(this));
		readPanel.registSelectObserver(selectObserver);
		this.screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		// The same left and top padding is passed again for right and bottom, so the margins are
		// symmetric.
		this.readPanel.setLayoutScale(screenWidth, screenHeight, paddingLeft, paddingTop, paddingLeft, paddingTop);
	}

	/**
	 * 布局分享条
	 */
	final void layoutShareToolBar() {
		int topMargin = ((RelativeLayout.LayoutParams) beginPicker
				.getLayoutParams()).topMargin;
		int endTopMargin = ((RelativeLayout.LayoutParams) endPicker
				.getLayoutParams()).topMargin;
		int shareToolBarWidth = shareToolBar.getLayoutParams().width;
		int shareToolBarHeight = shareToolBar.getLayoutParams().height;
		// The bar is centered horizontally. Vertically it first goes below the end picker, one
		// text line plus 47 pixels down.
		float left = (screenWidth - shareToolBarWidth) / 2.0f;
		float top = endTopMargin + readPanel.getLineHeight() + 47.0f;
		// Example: screen height 800, bar height 100, end margin 700 and line height 40 give 787,
		// which overflows, so the bar moves above the begin picker. With a begin margin of 60 that
		// is -40, so it falls back to just below the begin picker, at 60 plus the picker's height.
		if (top + shareToolBarHeight > screenHeight) {
			top = topMargin - shareToolBarHeight;
		}
		if (top < 0) {
			top = topMargin + beginPickerHeight;
		}
		shareToolBar.setPosition(left, top);
		// Sharing is offered when the network manager reports a connection or Wi-Fi is enabled.
		shareToolBar.setShareEnabled(NetStateManager.isNetWorkConnected()
				|| PhoneStateManager.getInstance(context).isWifiEnabled());
	}

	/**
	 * 检查触摸位置是否在选择指示条上。
	 * 
	 * @param upX
	 *            触摸点的x坐标，相对屏幕左上角(0,0)
	 * @param upY
	 *            触摸点的y坐标，相对屏幕左上角(0,0)
	 * @return 0为在开始标记上，1为在结束标记上，-1为其他区域
	 */
	public int hitTestPicker(int upX, int upY) {
		int[] position = new int[2];
		int[] position2 = new int[2];
		beginPicker.getLocationOnScreen(position);
		endPicker.getLocationOnScreen(position2);
		// Each box is the picker's screen position grown by 10 pixels on every side, so touches
		// near the small icon still hit it. The begin box is tested first, so the begin picker
		// wins where the two overlap.
		Rect beginRect = new Rect(position[0] - 10, // left
				position[1] - 10, // top
				position[0] + pickerWidth * 2 + 10, // right
				position[1] + beginPickerHeight + 10); // bottom
		Rect endRect = new Rect(position2[0] - 10, position2[1] - 10,
				position2[0] + pickerWidth * 2 + 10, position2[1]
						+ endPickerHeight + 10);

		if (beginRect.contains(upX, upY)) {
			return 0;
		} else if (endRect.contains(upX, upY)) {
			return 1;
		} else {
			return -1;
		}
	}

	public void reset() {

	}

	public void release() {
		// Each field is cleared after its own release call. Other methods dereference these fields
		// without null checks, so nothing can run on this view after release.
		this.context.unregisterReceiver(this.batteryReceiver);
		this.batteryReceiver = null;
		if (this.pageContentView != null) {
			this.pageContentView.release();
			this.pageContentView = null;
		}
		if (this.chapterTitleView != null) {
			this.chapterTitleView = null;
		}
		if (this.statusBar != null) {
			this.statusBar.release();
			this.statusBar = null;
		}
		if (this.readPanel != null) {
			this.readPanel.clear();
			this.readPanel = null;
		}
		if (this.displayMetrics != null) {
			this.displayMetrics = null;
		}
		if (this.bitmapOptions != null) {
			this.bitmapOptions = null;
		}
		if (this.listener != null) {
			this.listener = null;
		}
		if (this.pageLayout != null) {
			this.pageLayout.release();
			this.pageLayout.setPageView(null);
			this.pageLayout = null;
		}
		if (this.shareToolBar != null) {
			this.shareToolBar.removeAllViews();
			this.shareToolBar = null;
		}
		if (this.beginPicker != null) {
			this.beginPicker = null;
		}
		if (this.endPicker != null) {
			this.endPicker = null;
		}

		// The background bitmap is detached from this view and recycled directly instead of being
		// left to the collector.
		Drawable bgDrawable = getBackground();
		if (bgDrawable != null) {
			bgDrawable.setCallback(null);
			if (bgDrawable instanceof BitmapDrawable) {
				((BitmapDrawable) bgDrawable).getBitmap().recycle();
			}
			System.gc();
		}

		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * 设置行距
	 * 
	 * @param spaceValue
	 *            行距值
	 */
	public void setLineSpacing(float spaceValue) {
		this.lineSpace = spaceValue;
		// Maps the stored setting to the panel's multiplier: 1 gives 1.15, 1.5 gives 1.5, and any
		// other value gives 1.35. The raw value is kept so refreshSettings can compare it exactly
		// with AppConfig.
		float newspacevalue = 1.5f;
		if (spaceValue == 1f) {
			newspacevalue = 1.15f;
		} else if (spaceValue != 1.5f) {
			newspacevalue = 1.35f;
		}
		this.readPanel.setLineSpace(newspacevalue);
	}

	/**
	 * 设置字体大小。
	 * 
	 * @param fontSizeValue
	 *            要设置的字体大小
	 */
	public void setFontSize(int fontSizeValue) {
		this.fontSize = fontSizeValue;
		this.readPanel.setFontSize(this.fontSize);
		// Unlike line spacing, font size is persisted here.
		AppConfig.setFontSize(this.fontSize);
		AppConfig.save();
	}

	/**
	 * 设置排版设置变化的监听器。
	 * 
	 * @param listener
	 *            页面监听器
	 */
	public void setListener(PageListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置页面的内容。
	 * 
	 * @param page
	 *            页面内容
	 * @param remoteHasMore
	 *            是否远程书籍有更多页面
	 */
	public void setPageContent(ComposedPage page, boolean remoteHasMore) {
		if (page != null) {
			this.currentPage = page;
			// Online panels take the page's raw data, while the local panel takes the ComposedPage
			// itself.
			if (isOnlineBook) {
				this.readPanel.setPageContent(page.getPageData(), remoteHasMore);
			} else {
				this.readPanel.setPageContent(page, remoteHasMore);
			}
			if (page.getChapterName() != null) {
				chapterTitleView.setText(page.getChapterName());
			}

			// A chapter with no pages reads as complete. A negative ratio is clamped to 0 and
			// shows 0.0%, and a ratio of 1 or more shows 100% rather than 100.0%.
			float percent = page.getPageCount() == 0 ? 1.00f : (float) (page.getPageIndex() * 1.0 /  page.getPageCount());
			if (percent < 0) {
				percent = 0;
			}
			String resultText = percentFormat.format(percent * 100) + "%";
			if (percent >= 1.0) {
				resultText = "100%";
			}

			this.percentText = resultText;
			statusBar.setProgressText(this.percentText);
		}
	}

	/**
	 * 当前页面在章节中的起始位置
	 */
	public int getCurrentOffset() {
		// Returns zero until a page has been set.
		return currentPage == null ? 0 : currentPage.getStartInChapter();
	}

	public void setPageLayout(PageLayout pageLayout) {
		this.pageLayout = pageLayout;
	}

	/**
	 * 设置是否可以选择
	 */
	public void setSelectable(boolean selectable) {
		if (!selectable) {
			if (shareToolBar.getVisibility() == View.VISIBLE) {
				// 8 is View.GONE. Hiding goes through the bar's changeVisibility, while showing
				// sets visibility directly.
				shareToolBar.changeVisibility(8);
			}
			beginPicker.setVisibility(View.INVISIBLE);
			endPicker.setVisibility(View.INVISIBLE);
		} else {
			shareToolBar.setVisibility(View.VISIBLE);
			beginPicker.setVisibility(View.VISIBLE);
			endPicker.setVisibility(View.VISIBLE);
		}
		this.selectable = selectable;
		this.statusBar.setSelectMode(selectable);
		this.readPanel.setSelectAble(selectable);
	}

	public boolean hitTestShareToolBar(MotionEvent event) {
		Rect rect = new Rect();
		shareToolBar.getHitRect(rect);
		int x = (int) event.getX();
		int y = (int) event.getY();
		return rect.contains(x, y);
	}

	public void refreshSettings() {
		AppConfig.load(context);
		float lineSpace = AppConfig.getLineSpace();
		int fontSize = AppConfig.getFontSize();
		boolean isChanged = false;
		// Uses an exact float comparison against the last applied values. The panel is updated and
		// the listener notified only when a value has changed.
		if (lineSpace != this.lineSpace || fontSize != this.fontSize) {
			this.lineSpace = lineSpace;
			this.fontSize = fontSize;
			isChanged = true;
		}

		if (isChanged) {
			this.readPanel.setFontSize(this.fontSize);
			setLineSpacing(this.lineSpace);
			if (listener != null) {
				listener.onSettingsChanged();
			}
		}
	}

	/**
	 * 设置阅读背景主题
	 */
	public void setBackgroundTheme(int backGroundTheme) {
		Logger.d(this.TAG, "setBackGround()");
		// Layout mode 1 selects the framed backgrounds; every other mode uses the plain ones.
		boolean isPlainBkg = this.layoutMode != 1;
		Drawable bgDrawable = null;
		Bitmap bmBackground = null;
		Integer[] arrBgrounds = ReaderThemeConfig.frameBackgrounds;
		if (isPlainBkg) {
			arrBgrounds = ReaderThemeConfig.plainBackgrounds;
		}
		this.colorScheme = backGroundTheme;
		// 设置章节标题颜色
		Integer cWrapColor = ReaderThemeConfig.subTextColors[this.colorScheme];
		this.chapterTitleView.setTextColor(cWrapColor);
		// 设置状态栏颜色
		this.statusBar.setTextColor(cWrapColor);
		// 设置文本颜色
		this.readPanel
				.setTextColor(ReaderThemeConfig.textColors[this.colorScheme]);
		this.pageLayout
				.setPageBackgroundColor(ReaderThemeConfig.backgroundColors[this.colorScheme]);

		switch (backGroundTheme) {
		// 纯色背景
		case 0:
		case 1:
		case 4:
			if (!isPlainBkg) {
				this.pageContentView.setBackgroundResource(
						R.drawable.cmcc_reader_customize);
			} else {
				this.pageContentView.setBackgroundResource(0);
			}
			this.setBackgroundColor(
					ReaderThemeConfig.backgroundColors[backGroundTheme]);
			break;

		case 2:
		case 3:
			this.pageContentView.setBackgroundResource(0);
			// The old background bitmap is recycled before the new one is decoded, so at most one
			// decoded background is live.
			bgDrawable = this.getBackground();
			if (bgDrawable != null) {
				bgDrawable.setCallback(null);
				if (bgDrawable instanceof BitmapDrawable) {
					((BitmapDrawable) bgDrawable).getBitmap().recycle();
				}
				System.gc();
			}
			bmBackground = decodeRawBackground(arrBgrounds[backGroundTheme]);
			Drawable drTemp = new BitmapDrawable(getResources(), bmBackground);
			this.setBackgroundDrawable(drTemp);
			break;

		case 5:
			this.pageContentView.setBackgroundResource(0);

			// In framed mode, theme 5 uses the resource as it is. In plain mode it is decoded at
			// screen size, like themes 2 and 3.
			if (!isPlainBkg) {
				this.setBackgroundResource(
						arrBgrounds[backGroundTheme]);
			} else {
				bgDrawable = this.getBackground();
				if (bgDrawable != null) {
					bgDrawable.setCallback(null);
					if (bgDrawable instanceof BitmapDrawable) {
						((BitmapDrawable) bgDrawable).getBitmap().recycle();
					}
				}
				bmBackground = decodeRawBackground(arrBgrounds[backGroundTheme]);
				drTemp = new BitmapDrawable(getResources(), bmBackground);
				this.setBackgroundDrawable(drTemp);
			}
			break;

		// Unlisted theme numbers still get the text and page colors set above but keep the current
		// background.
		default:
			break;
		}
		// Setting a background drawable can apply that drawable's padding to the view, so padding
		// is zeroed afterwards.
		this.setPadding(0, 0, 0, 0);
	}

	private Bitmap decodeRawBackground(int resId) {
		// The stream is closed in finally whether or not decoding succeeds. A close failure is
		// only logged.
		InputStream in = getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in, null, this.bitmapOptions);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				Logger.d(this.TAG, "close background stream failed");
			}
		}
	}

	/**
	 * 设置状态栏是否显示。
	 */
	public void setStatusBarShown(boolean statusBarShown) {
		this.statusBar.setStatusShown(statusBarShown);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isHandle = false;
		// When selection is off, the event is not consumed and false is returned, so it goes on to
		// other handlers.
		if (!selectable) {
			// 如果不可以选择文字,则不处理事件
		} else {
			readPanel.touchEvent(event);
			isHandle = true;
		}
		return isHandle;
	}

	/**
	 * 触摸选择文本
	 */
	public boolean touchSelect(MotionEvent point) {
		return readPanel.setTouchSelect(point);
	}

	public Object getLayoutLibrary() {
		return readPanel.getLayoutLibrary();
	}

	/**
	 * 设置拖动区域
	 */
	public void setDragArea(int width) {
		readPanel.setDragArea(width);
	}

	/**
	 * 获取选择文本
	 */
	public String getSelectedText() {
		return readPanel.getSelectText();
	}

}

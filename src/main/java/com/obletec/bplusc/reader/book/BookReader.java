package com.obletec.bplusc.reader.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.neusoft.html.HtmlViewer;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.neusoft.reader.ui.pageflip.PagePosition;
import com.norsavio.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.content.ContentSource;
import com.obletec.bplusc.content.PackedBook;
import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AddUserBookmarkPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.ContentBookmarkPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.MonthlyTicketPresenter;
import com.obletec.bplusc.presenter.SystemBookmarkPresenter;
import com.obletec.bplusc.presenter.manager.MonthlyTicketManager;
import com.obletec.bplusc.presenter.model.ChapterData;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.obletec.bplusc.presenter.parser.BookmarkListParser;
import com.obletec.bplusc.presenter.parser.ChapterDocumentManager;
import com.obletec.bplusc.presenter.parser.ContentDocParser;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.MonthlyTicketResult;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderCallbacks;
import com.obletec.bplusc.reader.compose.ComposedPage;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The text reader. Online it asks the store for the chapter (CHAPTER_ID_TAG, or the book's
 * first), lays its HTML out into pages and shows them in the page view inside the page-flip
 * layout; a tap on the page's sides, a drag, the volume and arrow keys and the progress bar's
 * buttons turn the pages, and turning past a chapter's end asks for the next chapter. A tap in
 * the middle shows the tool bars: progress, display settings (font size, line spacing, colour
 * theme; kept in AppConfig for the next open), autoplay, day and night, and more (previous and
 * next chapter, monthly ticket). A priced chapter opens ChapterProductInfo, whose order result
 * comes back through handleOrderResult.
 */
public class BookReader extends CMActivity implements ReaderCallbacks, PageListener {
    private static BookReader instance;

    /** Seconds between two pages while autoplay is on. */
    static final int AUTO_PLAY_DELAY = 5000;

    /**
     * Set when an order for this book has been sent.
     */
    public boolean orderRequested;

    String contentId;
    String chapterId;
    String bookName;
    String chargeMode;
    String ticketCode;
    String priceDesc;
    boolean isOnline;
    boolean nightMode;
    /** The chapter shown: its name and the ids of the chapters around it. */
    ChapterItem chapterInfo;
    ProductInfo productInfo;
    /** Whether the chapter asked for is to be opened at its end. */
    private boolean openAtEnd;
    /** The chapter last asked for, which a "not bought" answer names. */
    private String requestedChapterId;

    ContentDisplayView pageView;
    PageLayout readerView;
    PageLayout renderer;
    PageDataProvider provider;
    ComposedPage currentPage;
    ReaderToolsBar menuController;
    BookScrollableIndicatorBar indicatorBar;

    // page turning (PageFlipListener)
    boolean flipLocked;
    int flipType;
    boolean flipPending;
    boolean flipBack;
    int flipMode;
    PageBitmapCache pageCache;

    // gestures (ReaderGestureListener)
    boolean longPressActive;
    boolean shareGestureActive;
    float longPressX;
    float longPressY;
    TextSelection selection;
    SelectionHitTester hitTester;
    MonthTicketDialog ticketDialog;
    View shareView;
    Rect shareRegion;
    private GestureDetector gestureDetector;

    // the progress bar's buttons (BookReaderListener)
    boolean isButtonTurning;
    int savedOffset;
    int pageScrollX;
    int pageScrollY;
    int turnDirection;

    boolean autoPlaying;
    boolean imageLoading;
    /** The images being fetched: where the download puts each, and where the page takes it. */
    private final HashMap<String, String> pendingImages = new HashMap<String, String>();
    private Runnable autoPlayRunnable;
    private BookReaderHandler handler;
    private ChapterInfoPresenter chapterPresenter;
    /** The downloaded book, when the book is not read online. */
    DownloadedBook downloadedBook;

    // the chapter list, its bookmarks and notes, and the text selection
    ChapterListView chapterList;
    /** The book's bookmarks, as the store last listed them. */
    private ArrayList bookmarkItems = new ArrayList();
    private AddUserBookmarkPresenter bookmarkPresenter;
    private ContentBookmarkPresenter bookmarkListPresenter;
    /** The place in the chapter asked for to open at, or -1 for its start. */
    private int pendingOffset = -1;
    /** The place of the last bookmark added. */
    private int markedPosition;
    /** Set while the rest of a gesture that started or ended a selection is to be dropped. */
    private boolean selectGesture;

    public static BookReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The page is laid out on the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
        bookName = intent.getStringExtra("BOOKNAME_TAG");
        chargeMode = intent.getStringExtra("CHARGEMODE");
        isOnline = intent.getBooleanExtra("isonline", true);
        pendingOffset = intent.getIntExtra("CHAPTER_NUM_TAG", -1);
        nightMode = AppConfig.isNightMode();
        flipMode = AppConfig.getPageTurnMode();

        // Read by the page view while it is inflated, to choose its panel.
        ContentDisplayView.isOnlineBook = isOnline;
        setContentView(R.layout.book_reader);
        pageView = (ContentDisplayView) findViewById(R.id.book_reader_page);
        ViewGroup root = (ViewGroup) pageView.getParent();
        root.removeView(pageView);
        readerView = new PageLayout(this);
        renderer = readerView;
        readerView.setPageView(pageView);
        readerView.setOnPageFlipListener(new PageFlipListener(this));
        readerView.setOnClickListener(new PageClickListener(this));
        root.addView(readerView, 0);
        pageView.setPageLayout(readerView);
        pageView.setListener(this);
        pageView.setBackgroundTheme(nightMode ? ReaderThemeConfig.backgroundColors.length - 1
                : AppConfig.getColorScheme());

        menuController = (ReaderToolsBar) findViewById(R.id.reader_tools_bar);
        menuController.init(this, new BookReaderEventListener(this));
        menuController.titleBar.setTitleText(bookName);
        indicatorBar = menuController.indicatorBar;
        indicatorBar.setCallback(new BookReaderListener(this));
        selection = new TextSelection(pageView);
        hitTester = new SelectionHitTester(pageView);
        ticketDialog = new MonthTicketDialog(this);
        ticketDialog.setOnConfirmListener(new MonthTicketCallback(this, ticketDialog));
        gestureDetector = new GestureDetector(this, new ReaderGestureListener(this));

        handler = new BookReaderHandler(this);
        autoPlayRunnable = new AutoPlayRunnable(this);
        initChapterList();
        if (isOnline) {
            provider = new PageDataProvider((HtmlViewer) pageView.getLayoutLibrary(), this);
            provider.setSource(PageSourceType.ONLINE, null);
            chapterPresenter = new ChapterInfoPresenter(this, handler);
        } else {
            downloadedBook = new DownloadedBook(this);
        }
        requestChapter(chapterId, false);
    }

    /**
     * Asks the store for a chapter of the book (null: the book's first); atEnd opens it on its
     * last page.
     */
    final void requestChapter(String chapter, boolean atEnd) {
        openAtEnd = atEnd;
        if (downloadedBook != null) {
            downloadedBook.openChapter(chapter);
            return;
        }
        requestedChapterId = chapter;
        flipLocked = true;
        Bundle extras = new Bundle();
        extras.putString("contentId", contentId);
        extras.putString("chapterId", chapter);
        chapterPresenter.sendRequest(extras);
    }

    /**
     * A reply of the store: 1 an image, 2 a chapter, 15 a monthly ticket.
     */
    final void handleResult(int what, String code, Object result) {
        if (handleBookmarkResult(what, code, result)) {
            return;
        }
        if (what == 2) {
            flipLocked = false;
            if ("0".equals(code)) {
                showChapter((ResponseData) result);
                openPendingOffset();
            } else if ("2016".equals(code)) {
                productInfo = (ProductInfo) result;
                openChapterProductInfo();
            } else {
                ErrorMessages.showMessage(ErrorMessages.getMessage(code), this);
            }
        } else if (what == 1) {
            onImageDownloaded();
        } else if (what == 15) {
            handleTicketResult(code, (ResponseData) result);
        }
    }

    /**
     * Lays out the chapter of a reply and shows its first page, or its last when the chapter
     * was asked for to turn back into it.
     */
    private boolean showChapter(ResponseData data) {
        ChapterItem item = ChapterDocumentManager.getInstance().parseChapterItem(data);
        if (item == null) {
            ErrorMessages.showMessage(getString(R.string.format_error), this);
            return false;
        }
        String content = null;
        for (ResponseElement response : data.getElements("Response")) {
            for (ResponseElement rsp : response.getChildren()) {
                ArrayList<ResponseElement> info = rsp.getChildren("ChapterInfo");
                if (info != null) {
                    content = ContentDocParser.text(info.get(0), "content");
                }
            }
        }
        layOutChapter(item, content, contentId);
        return true;
    }

    /**
     * Lays out a chapter's content (its images found under imageKey) and shows its first page,
     * or its last when the chapter was asked for to turn back into it.
     */
    final void layOutChapter(ChapterItem item, String content, String imageKey) {
        chapterInfo = item;
        chapterId = item.getChapterId();
        provider.loadChapter(new ChapterData(contentId, chapterId, item.getChapterName(), content),
                imageKey, 0, openAtEnd ? -1 : 0);
        showPage(openAtEnd ? provider.seekToOffset(0, true, 2) : provider.nextPage());
    }

    /**
     * The content of the book read not online: the packed file of its download row; a reader of
     * other files (LocalBookReader) gives its own.
     */
    protected ContentSource openSource(PageLoadCallback callback) {
        DownloadData download = new DownloadDao(this).queryData(contentId);
        return new PackedBook(this, download == null ? null : download.filePath, callback);
    }

    /**
     * Shows a page and the place it has in its chapter.
     */
    final void showPage(ComposedPage page) {
        if (page == null) {
            return;
        }
        currentPage = page;
        page.setPageIndex(page.getEndInChapter());
        page.setPageCount(((HtmlViewer) pageView.getLayoutLibrary()).getLayoutContentLength());
        boolean moreChapters = chapterInfo != null && chapterInfo.nextChapterId != null;
        pageView.setPageContent(page, moreChapters);
        indicatorBar.updatePage(page, moreChapters);
    }

    /**
     * The next page; past the chapter's last page the next chapter is asked for.
     */
    final void nextPage() {
        if (currentPage == null) {
            return;
        }
        if (currentPage.getNextPage() != null) {
            showPage(provider.nextPage());
        } else {
            flipPending = true;
            onPlayNextChapter(ReaderButton.NEXTBUTTON);
        }
    }

    /**
     * The previous page; before the chapter's first page the previous chapter is asked for, to
     * open on its last page.
     */
    final void prevPage() {
        if (currentPage == null) {
            return;
        }
        if (currentPage.getPrevPage() != null) {
            showPage(provider.prePage());
        } else {
            flipPending = true;
            if (chapterInfo.prevChapterId == null) {
                ErrorMessages.showMessage(getString(R.string.reader_first_chapter), this);
            } else {
                requestChapter(chapterInfo.prevChapterId, true);
            }
        }
    }

    /**
     * A picture of the page view, for the page turn.
     */
    final Bitmap createPageBitmap(View view, PagePosition position) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (pageCache == null) {
            pageCache = new PageBitmapCache();
        }
        pageCache.add(bitmap);
        return bitmap;
    }

    final void showNextPage() {
        readerView.turnPage(2);
    }

    final void showPreviousPage() {
        readerView.turnPage(1);
    }

    /**
     * Shows the page at an offset of the chapter: forward, the page that starts there;
     * otherwise the page that ends there. toEnd shows the chapter's last page.
     */
    final void jumpToOffset(int offset, boolean toEnd, boolean forward) {
        if (currentPage != null) {
            showPage(provider.seekToOffset(offset, toEnd, forward ? 1 : 2));
        }
    }

    /**
     * The progress bar was moved to percent of the chapter.
     */
    final void updatePageIndex(int percent) {
        if (currentPage != null) {
            jumpToOffset(currentPage.getPageCount() * percent / 100, percent >= 100, true);
        }
    }

    /**
     * Font size or line spacing changed: the page is laid out again from its start.
     */
    @Override
    public void onSettingsChanged() {
        if (currentPage != null) {
            showPage(provider.advancePage());
        }
    }

    final void setFontSize(int size) {
        pageView.setFontSize(size);
        onSettingsChanged();
    }

    final void setLineSpacing(float space) {
        pageView.setLineSpacing(space);
        AppConfig.setLineSpacing(space);
        AppConfig.save();
        onSettingsChanged();
    }

    final void setColorScheme(int scheme) {
        AppConfig.setReaderStyle(scheme);
        AppConfig.save();
        if (!nightMode) {
            pageView.setBackgroundTheme(scheme);
        }
    }

    /**
     * Night mode shows the darkest theme; day mode the chosen one.
     */
    final void setNightMode(boolean night) {
        nightMode = night;
        AppConfig.setNightMode(night);
        AppConfig.save();
        pageView.setBackgroundTheme(night ? ReaderThemeConfig.backgroundColors.length - 1
                : AppConfig.getColorScheme());
    }

    /**
     * The title bar's back button leaves the reader.
     */
    final void onClickLeft(ReaderButton button) {
        finish();
    }

    /**
     * Gives the book a monthly ticket; when the user has none, the reply offers to buy one.
     */
    final void onClickMonthTikectButton(ReaderButton button) {
        MonthlyTicketPresenter presenter = new MonthlyTicketPresenter(this, handler);
        Bundle data = new Bundle();
        data.putString("contentId", contentId);
        data.putInt("type", 1);
        data.putString("ticketCode", null);
        data.putString("verifyCode", null);
        data.putString("needSubVC", null);
        presenter.sendRequest(data);
    }

    private void handleTicketResult(String code, ResponseData data) {
        MonthlyTicketResult result;
        switch (StringUtils.toInt(code)) {
        case 0:
            ErrorMessages.showMessage(getString(R.string.submit_minthly_ticket_successed), this);
            break;
        case 7107:
            result = MonthlyTicketManager.getInstance().parseOrderResult(data);
            if (result == null) {
                ErrorMessages.showMessage(getString(R.string.network_error_hint), this);
                break;
            }
            ticketCode = result.getTicketCode();
            priceDesc = result.getTicketPrice();
            ticketDialog.setTipText(getString(R.string.need_buy_month_ticket).replace("$",
                    bookName == null ? "" : bookName));
            ticketDialog.show();
            break;
        default:
            ErrorMessages.showMessage(ErrorMessages.getMessage(code), this);
            break;
        }
    }

    final void onPlayNextChapter(ReaderButton button) {
        if (chapterInfo == null) {
            return;
        }
        if (chapterInfo.nextChapterId == null) {
            ErrorMessages.showMessage(getString(R.string.reader_last_chapter), this);
        } else {
            requestChapter(chapterInfo.nextChapterId, false);
        }
    }

    final void onPlayPrevChapter(ReaderButton button) {
        if (chapterInfo == null) {
            return;
        }
        if (chapterInfo.prevChapterId == null) {
            ErrorMessages.showMessage(getString(R.string.reader_first_chapter), this);
        } else {
            requestChapter(chapterInfo.prevChapterId, false);
        }
    }

    /**
     * Autoplay turns a page every few seconds.
     */
    final void onPlayTogglePause(ReaderButton button) {
        autoPlaying = !autoPlaying;
    }

    /**
     * Shows the autoplay state and (re)starts its timer; stop ends autoplay.
     */
    final void updatePlayState(boolean stop) {
        if (stop) {
            autoPlaying = false;
        }
        menuController.bottomBar.mPlayButton.setChecked(autoPlaying);
        handler.removeCallbacks(autoPlayRunnable);
        if (autoPlaying) {
            menuController.setVisible(false);
            handler.postDelayed(autoPlayRunnable, AUTO_PLAY_DELAY);
        }
    }

    final void autoPlayNext() {
        if (autoPlaying) {
            showNextPage();
            handler.postDelayed(autoPlayRunnable, AUTO_PLAY_DELAY);
        }
    }

    /**
     * Opens the purchase screen for the chapter the store answered "not bought".
     */
    private void openChapterProductInfo() {
        Intent intent = new Intent(this, ChapterProductInfo.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", requestedChapterId);
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        intent.putExtra("REQUEST_TAG", 14);
        intent.putExtra("BOOKNAME_TAG", bookName);
        intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
        intent.putExtra("CHARGEMODE", chargeMode);
        startActivityForResult(intent, 0);
    }

    /**
     * An order for the book was answered with result: an ordered chapter comes with the reply
     * and is shown; a refusal is told.
     */
    public void handleOrderResult(String result, int what, Object response) {
        orderRequested = false;
        if (("0".equals(result) || "2017".equals(result)) && response instanceof ResponseData
                && showChapter((ResponseData) response)) {
            return;
        }
        ErrorMessages.showMessage(getString(R.string.reader_order_result,
                ErrorMessages.getMessage(result)), this);
    }

    /**
     * Fetches an image of the chapter read online to the file the image loader gave it.
     */
    public void requestOnlineImage(String src) {
        String url = src.startsWith("http://") || src.startsWith("https://") ? src
                : AppConfig.getServerUrl() + "/" + src;
        String target = new File(BookImageLoader.defaultImagePath).getParent() + "/"
                + src.hashCode() + ".jpg";
        pendingImages.put(DeviceUtil.getImageCacheDir() + DeviceUtil.getImageFileName(url), target);
        setImageLoading(true);
        DownloadContentPresenter presenter = new DownloadContentPresenter(this, handler,
                DownloadType.DOWNLOAD_IMAGE_HTTP);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        presenter.sendRequest(bundle);
    }

    /**
     * An image download came back: the images that arrived are put where the page takes them
     * from, and the page is laid out again with them.
     */
    private void onImageDownloaded() {
        Iterator<Map.Entry<String, String>> it = pendingImages.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> image = it.next();
            File file = new File(image.getKey());
            if (file.exists()) {
                try {
                    Files.copy(file.toPath(), new File(image.getValue()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                it.remove();
            }
        }
        if (pendingImages.isEmpty()) {
            setImageLoading(false);
        }
    }

    /**
     * While images of the page are being fetched; when they are all in, the page is laid out
     * again to show them.
     */
    public void setImageLoading(boolean loading) {
        boolean loaded = imageLoading && !loading;
        imageLoading = loading;
        if (loaded && currentPage != null) {
            showPage(provider.advancePage());
        }
    }

    /**
     * Shows or hides the share view of the text selection.
     */
    public void setShareVisible(boolean visible) {
        pageView.setSelectable(visible);
        if (!visible) {
            longPressActive = false;
            shareGestureActive = false;
        }
    }

    /**
     * The share bar's action on the selected text: share opens the share dialog with it; note
     * opens a new note holding it, once the user is signed in.
     */
    void onShareAction(ShareAction action, String text) {
        setShareVisible(false);
        if (action == ShareAction.NOTE) {
            LoginHelper.login(this, new AddNoteTask(this, text));
        } else {
            new ShareDialog(this, false, contentId, text, bookName, chapterId).show();
        }
    }

    /**
     * A long press on the page selects the text under it: the pickers mark it and the share bar
     * shows. The page's own handling of the press ends.
     */
    final void startSelection(MotionEvent event) {
        if (currentPage == null || readerView.isBusy() || chapterList.getVisibility() == View.VISIBLE) {
            return;
        }
        menuController.hide();
        setShareVisible(true);
        if (!pageView.touchSelect(event)) {
            setShareVisible(false);
            return;
        }
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        readerView.dispatchTouchEvent(cancel);
        cancel.recycle();
        selectGesture = true;
    }

    /**
     * While text is selected the touches go to the page view: a press on a picker drags that end
     * of the selection, one on the share bar reaches its buttons, and one anywhere else ends the
     * selection.
     */
    private boolean dispatchSelectTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int picker = pageView.hitTestPicker((int) event.getRawX(), (int) event.getRawY());
            if (picker == -1 && !pageView.hitTestShareToolBar(event)) {
                setShareVisible(false);
                selectGesture = true;
                return true;
            }
            pageView.setDragArea(picker);
        }
        pageView.dispatchTouchEvent(event);
        return true;
    }

    /**
     * The bookmarks of the open book, as the store last listed them.
     */
    public ArrayList getBookmarkItems() {
        return new ArrayList(bookmarkItems);
    }

    /**
     * A chapter of the list opens at its start; a bookmark at its place.
     */
    @Override
    public void onChapterSelected(Intent intent) {
        String chapter = intent.getStringExtra("CHAPTER_ID_TAG");
        pendingOffset = intent.getBooleanExtra("isFromBookMarkList", false)
                ? intent.getIntExtra("CHAPTER_NUM_TAG", 0) : -1;
        if (chapter != null) {
            requestChapter(chapter, false);
        }
    }

    final void openPendingOffset() {
        if (pendingOffset >= 0) {
            int offset = pendingOffset;
            pendingOffset = -1;
            jumpToOffset(offset, false, true);
        }
    }

    /**
     * Builds the chapter list (chapters, bookmarks and notes), hidden over the page, and wires
     * the tool bar's list and bookmark buttons.
     */
    private void initChapterList() {
        chapterList = new ChapterListView(this);
        chapterList.setVisibility(View.GONE);
        chapterList.setFocusable(true);
        chapterList.setFocusableInTouchMode(true);
        ((ViewGroup) readerView.getParent()).addView(chapterList);
        bookmarkPresenter = new AddUserBookmarkPresenter(this, handler);
        bookmarkListPresenter = new ContentBookmarkPresenter(this, handler);
        View.OnClickListener click = new ChapterListButtonListener(this);
        findViewById(R.id.reader_chapter_list).setOnClickListener(click);
        findViewById(R.id.reader_add_bookmark).setOnClickListener(click);
    }

    /**
     * Opens the chapter list on the book read, at the page of the chapter read, and asks the
     * store for its bookmarks.
     */
    @Override
    public void openChapterList() {
        menuController.hide();
        setShareVisible(false);
        Intent intent = new Intent();
        if (downloadedBook != null) {
            // Read offline: the list reads the book's file, at the chapter read.
            intent = new Intent(getIntent());
            intent.putExtra("CURRENT_CHAPTER_NUM_TAG", downloadedBook.chapterIndex + 1);
        }
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("BOOK_NAME_TAG", bookName);
        intent.putExtra("CHAPTER_ID_TAG", chapterId);
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        intent.putExtra("isonline", isOnline);
        intent.putExtra("CHARGEMODE", chargeMode);
        if (chapterInfo != null && chapterInfo.orderNum > 0) {
            intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
        }
        chapterList.loadFromIntent(intent);
        chapterList.setVisibility(View.VISIBLE);
        chapterList.requestFocus();
        requestBookmarks();
    }

    @Override
    public void closeChapterList() {
        chapterList.setVisibility(View.GONE);
    }

    final void requestBookmarks() {
        Bundle params = new Bundle();
        params.putString("contentId", contentId);
        bookmarkListPresenter.sendRequest(params);
    }

    /**
     * Adds a bookmark at the page shown; the store answers 3124 when the place is marked
     * already, and that bookmark is then removed.
     */
    final void addBookmark() {
        if (currentPage == null) {
            return;
        }
        markedPosition = currentPage.getStartInChapter();
        Bundle params = new Bundle();
        params.putString("contentID", contentId);
        params.putString("chapterID", chapterId);
        params.putInt("position", markedPosition);
        params.putSerializable("hesders", new HashMap<String, String>());
        bookmarkPresenter.sendRequest(params);
    }

    /**
     * Replies about bookmarks: 4 added, 38 deleted, 68 the book's list.
     */
    private boolean handleBookmarkResult(int what, String code, Object result) {
        if (what != 4 && what != 38 && what != 68) {
            return false;
        }
        if (what == 68) {
            if ("0".equals(code) && result instanceof ResponseData) {
                bookmarkItems = BookmarkListParser.getInstance().parse((ResponseData) result);
            }
        } else if ("0".equals(code)) {
            Toast.makeText(this, what == 4 ? R.string.abstract_addbookmark_from_bs_successed
                    : R.string.delete_bookmark_sucess, Toast.LENGTH_SHORT).show();
            requestBookmarks();
        } else if (what == 4 && "3124".equals(code) && result instanceof ResponseData) {
            for (Object item : BookmarkListParser.getInstance().parse((ResponseData) result)) {
                BookmarkItem mark = (BookmarkItem) item;
                if (chapterId != null && chapterId.equalsIgnoreCase(mark.getChapterId())
                        && mark.getPosition() == markedPosition) {
                    Bundle params = new Bundle();
                    params.putString("bookmarkId", mark.getBookmarkId());
                    new DeleteBookmarkPresenter(this, handler).sendRequest(params);
                }
            }
        } else {
            ErrorMessages.showMessage(ErrorMessages.getMessage(code), this);
        }
        return true;
    }

    /**
     * A note written or changed in NoteIssue (result 6) refreshes the notes of the list shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == 6 && chapterList.getVisibility() == View.VISIBLE) {
            chapterList.refreshOnline();
        }
    }

    /**
     * Leaving the reader records where it stopped: in the store (the system bookmark, when
     * read online and signed in) and, for a book online or downloaded, in the recent reading
     * list of the shelf.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentPage == null
                || !isOnline && !getIntent().getBooleanExtra("DOWNLOAD_FLAG", false)) {
            return;
        }
        int position = currentPage.getStartInChapter();
        if (isOnline && NetStateManager.isNetworkAvailable()
                && LoginModel.getInstance().isLoggedIn()) {
            Bundle params = new Bundle();
            params.putString("contentID", contentId);
            params.putString("chapterID", chapterId);
            params.putInt("position", position);
            params.putInt("isResponse", 0);
            new SystemBookmarkPresenter(getApplicationContext(), null).sendRequest(params);
        }
        BookDatabase.getInstance(this).saveSystemBookmark(contentId, bookName, 1, chapterId,
                chapterInfo == null ? null : chapterInfo.getChapterName(), null, null, position,
                pageView.percentText);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (selectGesture) {
            // The rest of the gesture that started or ended a selection goes nowhere.
            selectGesture = event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL;
            return true;
        }
        if (pageView.selectable) {
            return dispatchSelectTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The volume and arrow keys turn pages.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            showNextPage();
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_UP:
            showPreviousPage();
            return true;
        case KeyEvent.KEYCODE_MENU:
            menuController.setVisible(!menuController.isVisible());
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        handler.removeCallbacks(autoPlayRunnable);
        if (chapterPresenter != null) {
            chapterPresenter.release();
        }
        if (provider != null) {
            provider.release();
        }
        if (downloadedBook != null) {
            downloadedBook.close();
        }
        chapterList.release();
        pageView.release();
        if (pageCache != null) {
            pageCache.recycle();
        }
        super.onDestroy();
    }
}

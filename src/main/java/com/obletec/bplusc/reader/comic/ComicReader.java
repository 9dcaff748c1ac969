package com.obletec.bplusc.reader.comic;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.OfflineBookManager;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.SystemBookmarkPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.ContentPresenter;
import com.obletec.bplusc.presenter.DeleteBookmarkPresenter;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.PaymentPresenter;
import com.obletec.bplusc.presenter.ProductDetailPresenter;
import com.obletec.bplusc.presenter.SubscribeCatalogPresenter;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.AddUserBookmarkPresenter;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.obletec.bplusc.presenter.parser.BookmarkListParser;
import com.obletec.bplusc.presenter.parser.ChapterDocumentManager;
import com.obletec.bplusc.presenter.manager.MonthlyTicketManager;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.ChapterSelectListener;
import com.obletec.bplusc.reader.DisplayView;
import com.obletec.bplusc.reader.LoadingOverlay;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.MonthlyTicketResult;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderRootLayout;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.ReaderCallbacks;
import com.obletec.bplusc.reader.ToolsBar;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.DialogBuilder;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.reader.widget.ScrollableIndicatorBar;
import com.obletec.bplusc.settings.SettingsHelper;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.web.CommonWebPage;
import com.norsavio.client.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ComicReader extends CMActivity 
	implements ReaderCallbacks, PageChangeListener
{
    /**
     * Static, so it outlives any one reader; requestSubscribeCatalog sends whatever setCatalogId
     * stored last.
     */
    static String catalogId;
    /**
     * Set in onCreate and returned by getInstance; onDestroy clears it only while it still points
     * at this object, so a reader created later keeps its own reference.
     */
    protected static ComicReader instance;
    /**
     * Written by queryFromDb: false once a finished download of the current chapter exists on
     * disk, true otherwise. Being static, the last reader to query decides it for every
     * ComicReader object, and request, save and paging code all branch on it.
     */
    public static boolean online = true;
    // 新版指订的状态,漫画、杂志共用
    protected static String subscribeType = null;
    /**
     * Sent as versionCartoon with chapter info, purchase and part-content requests.
     */
    public static String cartoonVersion = "2";
    static String promotionType = null;
    /**
     * queryFromDb maps a download's resource type "6" to magazineResourceType and any other value
     * to this one; the save methods then turn "1" into content type 2 and "2" into content type 6.
     */
    private static String normalResourceType = "1";
    static String magazineResourceType = "2";

    /**
     * Recreated by each initDisplay and nulled in onDestroy. sendDelayedRefresh posts message 1,
     * showLoading posts 2 and 3, and handleContentLoaded posts 4 after adding a page file.
     */
    public ComicReaderHandler handler;
    private String nextChargeMode;
    private String prevPrice;
    private String nextPrice;
    private String pageId;
    private String blockId;
    /**
     * Filled in initContentView; initIndicatorBar reads its width and density.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Set by onNewIntent so readIntentData reads the new intent instead of getIntent();
     * readIntentData clears it at the end, so later calls read getIntent() again.
     */
    private Intent savedIntent;
    private String subscribePrice;
    private ContentPresenter contentPresenter;
    private ProductDetailPresenter orderPresenter;
    private PaymentPresenter purchasePresenter;
    private SubscribeCatalogPresenter catalogPresenter;
    private FavoritePresenter favoritePresenter;
    /**
     * A second FavoritePresenter; requestFavoriteAdd resends the favorite request through it when
     * the first reply is 2019.
     */
    private FavoritePresenter bookmarkDeletePresenter;
    private SystemBookmarkPresenter bookmarkPresenter;
    private AddUserBookmarkPresenter positionPresenter;
    private ChapterInfoPresenter chapterPresenter;
    private ViewTreeObserver.OnGlobalLayoutListener rootLayoutObserver;
    DisplayView displayView;
    /**
     * Vertical band, in pixels, in which dispatchTouchEvent accepts a tap. With the bars hidden it
     * spans 0 to comicView.viewHeight; with them shown it starts at comic_click_height and stops
     * the scrollbar height short of the bottom, so taps on the title or bottom bar do not reach
     * the page zones.
     */
    float clickMinY;
    float clickMaxY;
    /**
     * Session values for purchase, fascicle and catalog requests: handleOrderResult fills them
     * from PhoneStateManager for login type 2 and sets 0 and null for other logins.
     */
    int requestCounter;
    String simsi;
    String stoken;
    /**
     * Taken from 2016 replies; startOrderActivity hands it to the order screen as
     * CONTENT_PRODUCT_INFO.
     */
    ProductInfo productInfo;
    private boolean isFromBookmark;
    private AudioManager audioManager;
    private CenterMenuPanel menuPanel;
    private CenterMenuItem menuItem;
    private String prevChargeMode;
    MoreView moreView;
    ReaderRootLayout pageContainer;
    ChapterListView chapterList;
    private MonthlyTicketResult ticketResult;
    String ticketName;
    String ticketPrice;
    private String progressText;
    private DownloadContentPresenter imageDownloader;
    /**
     * Copied from AppConfig by initDisplay; the read mode goes straight into displayView.setFormat
     * for the new ComicView.
     */
    int savedReadMode;
    String savedAutoPlaySpeed;
    /**
     * Raw list of BookmarkItem objects parsed from a 3124 add-bookmark reply and searched by
     * getDeleteBookMarkId.
     */
    private ArrayList bookmarks;
    /**
     * Zero-based page stored by restorePosition; getDeleteBookMarkId accepts a bookmark only at
     * this position.
     */
    private int currentPosition;
    protected Context context;
    public long lastKeyTime;
    public DialogBuilder readAgainDialog;
    public DialogBuilder readAgainQuestionDialog;
    public ScrollableIndicatorBar indicatorBar = null;
    /**
     * Read from the BSVIEW_FLAG extra; when set, exitReader goes through finishReader, which
     * clears it before finishing.
     */
    private boolean bsViewFlag = false;
    /**
     * True while the title and bottom bars are shown. It picks the loading and progress dialog
     * style, the tap band and whether taps and the back key turn pages or hide the bars.
     */
    boolean toolbarVisible = false;
    protected FrameLayout rootLayout = null;
    protected LoadingDialog loadingDialog = null;
    public ComicView comicView = null;
    String contentId = null;
    protected String chapterId = null;
    protected String bookName = null;
    protected String chapterName = null;
    protected String chargeMode = null;  
    protected String productId = null;
    protected String bigLogoUrl = null;      // 期刊封面信息
    protected String smallLogoUrl = null;    // 图文小封面信息
    /**
     * Set by updateUI once a path is loaded and cleared before each new chapter or online restart;
     * progress saves and the onResume setting refresh run only while it is true.
     */
    protected boolean initialized = false;
    /**
     * -1 means no ACTION_DOWN is recorded; dispatchTouchEvent ignores an ACTION_UP in that state
     * and resets both values to -1 after handling one.
     */
    protected float touchDownX = -1.0F;
    protected float touchDownY = -1.0F;
    protected ChapterItem chapterInfo = null;
    /**
     * Set by requestChapterInfo when an offline chapter asks the server for chapter info; the next
     * successful reply then opens the end-of-chapter dialog instead of loading a file.
     */
    protected boolean needsReload = false;
    protected Dialog progressDialog = null;
    protected LoadingOverlay loadingIndicator = null;
    private String filePath = null;
    /**
     * Sent as the parameters value of part-content requests and passed to comicView.load;
     * gotoPrevChapter, gotoNextChapter and requestChapterInfo reset it to 0.
     */
    int chapterNum = 0;
    private int parameterValue = 0;
    /**
     * Holds the page at which showChrome last displayed the bars.
     */
    int resetPage = 0;
    private boolean downloadFlag = false;
    /**
     * Cleared when a chapter document cannot be parsed; onPause, onEnterBackground and
     * requestChapterInfo then skip saving progress.
     */
    private boolean isValid = true;
    /**
     * While true, handleResult and handleSubscribeContentResult drop every reply;
     * requestChapterInfo clears it when it starts an online chapter info request.
     */
    boolean resultsSuspended = false;
    boolean autoPlayActive = false;
    /**
     * Set after a subscribe reply of 0 or 2017, or a part-content reply to request 10.
     * handleOrderResult uses it to choose between buying at once and opening the order screen, and
     * it keeps the success toast from repeating.
     */
    private boolean hasSubscribed = false;
    /**
     * Set to MODE_NORMAL by onCreate and onNewIntent, by setCurrentMode, and to 0 by onDestroy.
     */
    private int currentMode = 0;
    /**
     * 是否已经提示过无网
     */
    private boolean networkWarned = false;
    /**
     * 返回键的状态
     */
    private boolean backPressed = false;
    public boolean firstIn = true;
    /**
     * 后台请求队列
     */
    private LinkedList pendingRequests = new LinkedList();
    ShareDialog shareDialog = null;
    
    public final int MODE_NORMAL = 1;
    public final int MODE_BIG_PICTURE = 2;
    public final int MODE_MORE_PICTURE = 3;
    public final int MODE_FLIP = 4;
    
    private String fileName = "";
    public boolean ismiguShown = false;
    /**
     * Set while a comic format waits to be applied through DisplayView.setFormat.
     */
    public boolean needApplyFormat;
    /**
     * isFirstCall gates onEnterBackground and isBackCall gates reloadChapter; only their setters
     * change them.
     */
    private boolean isFirstCall = false;
    private boolean isBackCall = false;
    /**
     * File format from the download record or the chapter document. ".p2f" stops tap and arrow-key
     * page turns and allows the center-tap bar toggle only at zoom level 0.
     */
    String chargeModeType = null;
    String resourceType = null;
    public ToolsBar toolsBar = null;
    private int screenWidth = 0;
    protected String bookmarkId = null;
    public boolean bookmarkChecked = true;
    boolean destroyed = false;
    /**
     * Receives the replies of the content and order presenters built in initDisplay; onDestroy
     * nulls it.
     */
    private Handler settingsHandler = new ContentHandler(this);
    protected View.OnClickListener chapterClickListener = new ChapterClickListener(this);
    protected View.OnClickListener bookmarkClickListener = new BookmarkClickListener(this);
    protected View.OnClickListener subscribeClickListener = new SubscribeClickListener(this);
    protected View.OnClickListener prevChapterClickListener = new PrevChapterClickListener(this);
    protected View.OnClickListener moreFavoriteClickListener = new MoreFavoriteClickListener(this);
    protected View.OnClickListener moreShareClickListener = new MoreShareClickListener(this);
    protected View.OnClickListener moreBookmarkClickListener = new MoreBookmarkClickListener(this);
    protected View.OnClickListener refreshClickListener = new RefreshClickListener(this);
    LoginCallback bookmarkLoginCallback = new BookmarkLoginCallback(this);
    protected View.OnClickListener titleBarClickListener = new TitleBarClickListener(this);
    protected View.OnClickListener settingsClickListener = new SettingsClickListener(this);
    // 存储会话请求的计数信息
    private int callCount = 0;
    /**
     * Receives replies of the payment, catalog, favorite, bookmark, chapter info and image
     * presenters; onDestroy nulls it.
     */
    Handler uiHandler = new RequestResultHandler(this);
    LoginCallback subscribeLoginCallback = new SubscribeLoginCallback(this);
    private LoginCallback authLoginListener = new AuthLoginCallback(this);
    private LoginCallback authRetryListener = new AuthRetryCallback(this);
    LoginCallback chapterLoginCallback = new ChapterLoginCallback(this);
    LoginCallback orderLoginCallback = new OrderLoginCallback(this);
    LoginCallback catalogLoginCallback = new CatalogLoginCallback(this);
    public BottomBarListener bottomBarListener = new ComicBottomBarListener(this);
    ChapterSelectListener chapterSelectListener = new ChapterSelectHandler(this);
    private View.OnClickListener moreClickListener = new MoreClickListener(this);
    boolean showProgressFirst = true;
    /**
     * registerReceiver pairs it with screenReceiver in onCreate, and onDestroy unregisters the
     * receiver.
     */
    IntentFilter intentFilter = new IntentFilter("com.norsavio.client.COMICREADER");
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    LoginCallback ticketLoginCallback = new TicketLoginCallback(this);
    LoginCallback downloadLoginCallback = new DownloadLoginCallback(this);
    public LoginCallback loginListener = new ReloginCallback(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("ComicReader", "ComicReader.onCreate() entered");

        // 不显示Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        // 全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        
        super.onCreate(savedInstanceState);
        AppConfig.init(this);
        context = this;
        instance = this;
        initContentView();

        initDisplay();

        readIntentData();
        initializeService();
        
        currentMode = MODE_NORMAL;

        // Result code 2 is what the caller receives unless a later setResult replaces it.
        setResult(2);
        
        registerReceiver(screenReceiver, intentFilter);
        shareChapter();
    }
    
	protected void initializeService() 
	{
	    Logger.info("ComicReader", "initializeService() entered isOnLine=" + online);
	    
	    if (online)  
	    {
	        initialized = false;
	        requestPartContent();
	        pushRequestMarker();
	        loadingDialog.show();
	    }
	        
	    if (toolsBar != null)
	    {
	        if (toolsBar.titleBar != null)
	        {
	            if (bookName == null || bookName.equalsIgnoreCase("null"))
	            {
	                toolsBar.titleBar.setTitleText(context.getString(R.string.abstract_readonline));
	            }
	            else
	            {
	                toolsBar.titleBar.setTitleText(bookName);
	            }
	        }
        }

	    if (indicatorBar != null)
	    {
	        if (chapterName != null)
	        {
	            indicatorBar.chapterNameView.setVisibility(View.VISIBLE);
	            indicatorBar.setChapterName(chapterName);
	        }
        }
	}

    /**
     * Does nothing unless the SD card is mounted. The condition reduces to "not in mass storage
     * mode and network available", since the second half of the OR cannot hold once mass storage
     * mode is ruled out. In that case the intent is read again, which re-queries the download
     * database and loads the chapter if it is now on disk, and an online chapter asks for chapter
     * info with a queued marker; in the other case a toast shows and the reader exits.
     */
    public void onDownloadComplete()
    {
        if (StorageUtil.isSdCardMounted())
        {
            if (!AppConfig.isMassStorageMode()
                && (NetStateManager.isNetworkAvailable() || AppConfig.isMassStorageMode()))
            {
                readIntentData();
                if (online)
                {
                    requestChapterInfoOnline();
                    pushRequestMarker();
                }
            }
            else
            {
                Toast.makeText(this, getString(R.string.download_complete_UMSMode), Toast.LENGTH_LONG)
                    .show();
                exitReader();
            }
        }
    }

    /**
     * Acts only after setIsBackCall(true). With initialized cleared, readIntentData itself loads
     * an offline chapter through updateUI; setPath and refresh(false) then point the view at that
     * same path again.
     */
    public void reloadChapter()
    {
        if (isBackCall)
        {
            initialized = false;
            readIntentData();
            if (!online)
            {
                comicView.setPath(filePath);
                comicView.refresh(false);
            }
        }
    }

    public String getPageId()
    {
        return pageId;
    }
    
    public String getBlockId()
    {
        return blockId;
    }
    
    /**
     * 分页加载时，请求指令入列
     */
    public void pushRequestMarker()
    {
        // Removes an existing entry before adding the new one, so the queue size stays at 1
        // however often this runs; only the size is ever read.
        if (pendingRequests != null && pendingRequests.size() > 0)
        {
            pendingRequests.poll();
        }
        
        pendingRequests.add("");
    }

    public boolean isFirstIn()
    {
        return firstIn;
    }

    /**
     * Posts message 1 after 80 ms; after onDestroy both handler and comicView are null, so nothing
     * is posted.
     */
    public void sendDelayedRefresh()
    {
        if (handler == null || comicView == null)
        {
            return;
        }
 
        handler.sendEmptyMessageDelayed(1, 80L);
    }
    
    @Override
    public void openChapterList()
    {
        // Makes the same toggleSlide call as closeChapterList, so the direction depends on the
        // container's current state.
        pageContainer.toggleSlide();
    }
    
    @Override
    public void onChapterListOpened()
    {
    }
    
    @Override
    public void onChapterListClosed()
    {
    }
    
    @Override
    public void closeChapterList()
    {
        pageContainer.toggleSlide();
    }
    
    /**
     * Sends contentID, chapterID, the page and an empty "hesders" map through positionPresenter;
     * restorePosition passes the zero-based current page.
     */
    public void savePosition(int position)
    {
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        bundle.putString("chapterID", chapterId);
        bundle.putInt("position", position);
        
        bundle.putSerializable("hesders", new HashMap<String, String>());
        positionPresenter.sendRequest(bundle);
    }
    
    /**
     * Exits with a toast when the chapter path starts with the external storage directory path; a
     * null path, or one outside that directory, leaves the reader open. The test is a plain string
     * prefix match.
     */
    public void checkSdCardExit()
    {
        File sdCardDir = Environment.getExternalStorageDirectory();
        if(filePath != null && sdCardDir != null  
            && filePath.startsWith(sdCardDir.toString()))
        {
            Toast.makeText(this, R.string.checkout_sdcard_message, Toast.LENGTH_SHORT).show();
            exitReader();
        }
    }
    
    /**
     * 当前阅读章节在SD卡上时清除缓存
     */
    public void checkSdCardCache()
    {
        // Same prefix test as checkSdCardExit, but it clears the cache through
        // StorageUtil.deleteCache(true) instead of exiting.
        File sdCardDir = Environment.getExternalStorageDirectory();
        if(filePath != null && sdCardDir != null
            && filePath.startsWith(sdCardDir.toString()))
        {
            StorageUtil.deleteCache(true);
        }
    }
    
    @Override
    public void onPageSelected(int page, int total)
    {
        autoPlayActive = false;
        comicView.stopAutoPlay();
        displayView.setAutoPlayState(Boolean.valueOf(false));
        if (comicView.getPageCount() > 1)
        {
            moveToPage(page);
        }
    }

    @Override
    public void onChapterSelected(Intent intent)
    {
        // Reuses the full onNewIntent reset for a chapter picked in the list.
        onNewIntent(intent);
    }
    
    private void toggleBars()
    {
        // Acts only while firstIn is set. onNewIntent clears toolbarVisible just before calling
        // this, so on that path the bars are hidden and the tap band opens to the whole view
        // height.
        if (firstIn)
        {
            if (!toolbarVisible)
            {
                clickMinY = 0.0F;
                clickMaxY = comicView.viewHeight;
                hideChrome();
                toolbarVisible = false;
            }
            else
            {
                clickMinY = getResources().getDimension(R.dimen.comic_click_height);
                clickMaxY = comicView.viewHeight - getResources().getDimension(R.dimen.reader_scrollbar_height);
                showChrome();
                toolbarVisible = true;
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        Logger.info("ComicReader", "onNewIntent");
        if (menuPanel != null)
        {
            menuPanel.setVisibility(View.GONE);
        }
        // removeDialog discards the Activity-managed dialogs 1 and 2 so the next showDialog
        // rebuilds them in onCreateDialog from the new chapter's data instead of showing the old
        // views. chapterInfo, the path and the reply counter are cleared before the rebuild below,
        // and the chapter-list slide is left disabled.
        firstIn = true;
        toolbarVisible = false;
        removeDialog(1);
        removeDialog(2);

        if (comicView != null)
        {
            comicView.clear();
        }
        
        if (readAgainDialog != null && readAgainDialog.isShowing())
        {
            readAgainDialog.dismiss();
        }
        if (readAgainQuestionDialog != null && readAgainQuestionDialog.isShowing())
        {
            readAgainQuestionDialog.dismiss();
        }
        toggleBars();
        savedIntent = intent;
        initialized = false;
        chapterInfo = null;
        filePath = null;
        callCount = 0;
        // Order matters: initDisplay builds a new ComicView and new presenters before
        // readIntentData may load an offline chapter into it and initializeService sends requests
        // through them.
        initDisplay();
        readIntentData();
        initializeService();
        currentMode = MODE_NORMAL;
        pageContainer.setSlideEnabled(false);
        
        super.onNewIntent(intent);
    }

    /**
     * The ReaderRootLayout gets the chapter list first and rootLayout second, along with the
     * screen width, and on API 11 or later a SlideInAnimator is attached to rootLayout. Any
     * earlier rootLayout is emptied before being replaced.
     */
    private void initContentView()
    {
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (rootLayout != null)
        {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        rootLayout = new FrameLayout(context);
        rootLayout.setOnClickListener(new RootClickListener(this));
        
        if (Build.VERSION.SDK_INT >= 11)
        {
            new SlideInAnimator(this, context).attach(rootLayout, 1);
        }
        
        rootLayout.setFocusable(false);
        
        screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        pageContainer = new ReaderRootLayout(this, screenWidth);
        chapterList = new ChapterListView(this);
        pageContainer.addView(chapterList);
        pageContainer.addView(rootLayout);
        setContentView(pageContainer);
    }
    
    @Override
    protected void onResume()
    {
        // Other reader activities are finished first. The tap band is rebuilt from toolbarVisible,
        // and with the bars hidden their views are set GONE again. A loaded chapter takes the
        // autoplay interval, flip mode and volume control from AppConfig again, and the screen is
        // locked to portrait.
        super.onResume();

        Logger.debug("ComicReader", "ComicReader.onResume() entered");

        finishOtherReaders();

        if (indicatorBar == null)
        {
            initIndicatorBar();
            indicatorBar.setMax(1);
            indicatorBar.setProgress(1, true);
            indicatorBar.clearFocus();
        }
        // 在经历完onPause,又返回ComicReader时,恢复toolbarVisible的值
        if (toolbarVisible)
        {
            clickMinY = getResources().getDimension(R.dimen.comic_click_height);
            clickMaxY = comicView.viewHeight - getResources().getDimension(R.dimen.reader_scrollbar_height);
        }
        else
        {
            clickMinY = 0.0F;
            clickMaxY = comicView.viewHeight;
            toolsBar.titleBar.setVisibility(View.GONE);
            toolsBar.bottomBar.setVisibility(View.GONE);
        }
        if (initialized)
        {
            updateAutoPlaySetting();
            applyFlipSetting();
            applyVolumeSetting();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Finishes any live ListeningBookActivity, BookReader or MagazineReader found through its
     * getInstance method.
     */
    private void finishOtherReaders()
    {
        if (ListeningBookActivity.getInstance() != null)
        {
            ListeningBookActivity.getInstance().finish();
        }
        
        if (BookReader.getInstance() != null)
        {
            BookReader.getInstance().finish();
        }

        if (MagazineReader.getInstance() != null)
        {
            MagazineReader.getInstance().finish();
        }
    }
    
    @Override
    protected void onRestart()
    {
        Logger.debug("ComicReader", "ComicReader.onRestart() entered");
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        // When autoplay runs after the first-entry phase it is stopped, and the bars come back
        // with the matching tap band. Progress is saved only for a valid chapter that has been
        // loaded.
        Logger.debug("ComicReader", "ComicReader.onPause() entered");
        super.onPause();

        if (autoPlayActive && !firstIn)
        {
            showChrome();
            toolbarVisible = true;
            comicView.stopAutoPlay();
            clickMinY = getResources().getDimension(R.dimen.comic_click_height);
            clickMaxY = comicView.viewHeight - getResources().getDimension(R.dimen.reader_scrollbar_height);
            autoPlayActive = false;
            displayView.autoPlayOn = false;
        }
        // 第一次进入章节时不保存进度
        if (isValid && initialized && !firstIn)
        {
            saveProgressAndRecord();
        }
    }

    @Override
    public void onDestroy()
    {
        // A network error flagged by the view is shown as a toast here, before the view is
        // released. unregisterReceiver pairs with registerReceiver in onCreate, and the reader
        // lightness stored in AppConfig is passed to SettingsHelper.setLightness before
        // super.onDestroy.
        Logger.debug("ComicReader", "ComicReader.onDestroy() entered");
        destroyed = true;
        
        if (instance == this)
        {
            instance = null;
        }
        uiHandler = null;
        settingsHandler = null;
        contentPresenter = null;
        orderPresenter = null;
        purchasePresenter = null;
        catalogPresenter = null;
        favoritePresenter = null;
        bookmarkDeletePresenter = null;
        bookmarkPresenter = null;
        positionPresenter = null;
        chapterPresenter = null;
        imageDownloader = null;
        
        if (comicView != null && comicView.networkError)
        {
            comicView.networkError = false;
            Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
        if (comicView != null)
        {
            comicView.clear();
            comicView.release();
            comicView = null;
        }
        hasSubscribed = false;
        currentMode = 0;
        
        if (menuPanel != null)
        {
            menuPanel.release();
            menuPanel = null;
        }
        if (menuItem != null)
        {
            menuItem.release();
            menuItem = null;
        }
        prevChargeMode = null;
        nextChargeMode = null;
        filePath = null;
        if (toolsBar != null)
        {
            toolsBar.dismissMenu();
            toolsBar.release();
            toolsBar = null;
        }

        indicatorBar = null;

        contentId = null;
        chapterId = null;
        bookName = null;
        chapterName = null;
        chargeMode = null;
        bigLogoUrl = null;
        chapterInfo = null;

        loadingIndicator = null;
        audioManager = null;
        context = null;
        pageId = null;
        blockId = null;
        progressDialog = null;
        if (instance == this)
        {
            instance = null;
        }
        handler = null;
        savedIntent = null;
        unregisterReceiver(screenReceiver);

        chapterList.release();

        SettingsHelper.setLightness(this, AppConfig.getReaderLightness());
        super.onDestroy();
    }
    
    /**
     * Only warns: when reading online with no network, it closes the loading dialog and shows a
     * toast. checkNetworkAndExit below does the same and then exits.
     */
    final void checkNetworkWarn()
    {
        if (!NetStateManager.isNetworkAvailable()
                && online)
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            Toast.makeText(context,
                    getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void checkNetworkAndExit()
    {
        if (!NetStateManager.isNetworkAvailable()
                && online)
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            Toast.makeText(context,
                    getString(R.string.network_error_hint), Toast.LENGTH_LONG)
                    .show();
            exitReader();
        }
    }
    
    final void readIntentData()
    {
        // The intent stored by onNewIntent wins over getIntent(). bookName stays as it was for an
        // entry from the bookmark list. A missing or empty page id becomes "-99" and block id
        // "-1"; these then go out with chapter info and part-content requests and on to the
        // chapter list and order screen. queryFromDb decides online, and an offline chapter that
        // is not yet initialized goes straight to updateUI.
        Logger.debug("ComicReader", "ComicReader.getIntentData() entered");
        Intent intent = savedIntent != null ? savedIntent : getIntent();
        contentId = intent.getStringExtra("CONTENT_ID_TAG");    
        chapterId = intent.getStringExtra("CHAPTER_ID_TAG");    
        chapterName = intent.getStringExtra("CHAPTER_NAME_TAG");
        isFromBookmark = intent.getBooleanExtra("isFromBookMarkList", false);
        if (!isFromBookmark)
        {
            bookName = intent.getStringExtra("BOOKNAME_TAG");   
        }
        chargeMode = intent.getStringExtra("CHARGEMODE");
        bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
        smallLogoUrl = intent.getStringExtra("SMALL_LOGO_TAG");
        chapterNum = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
        downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
        
        pageId = intent.getStringExtra("PAGE_ID_TAG"); 
        if (pageId == null || pageId.equals("")) 
        {
              pageId = "-99";
        }
        blockId = intent.getStringExtra("BLOCK_ID_TAG");
        if (blockId == null || blockId.equals("")) 
        {
              blockId = "-1";
        }
        
        bsViewFlag = intent.getBooleanExtra("BSVIEW_FLAG", false);
        queryFromDb();
        downloadBigLogo();
        if (!online && !initialized)
        {
            updateUI();
        }
        savedIntent = null;
    }
    
    private void initToolsBar()
    {
        // Removes and releases any old bar before adding a new one, so repeated initDisplay calls
        // leave a single ToolsBar in rootLayout; the bottom bar starts with the bookmark-on icon
        // shown.
        if (toolsBar != null)
        {
            rootLayout.removeView(toolsBar);
            toolsBar.dismissMenu();
            toolsBar.release();
        }
        toolsBar = new ToolsBar(this);
        toolsBar.setBottomBarListener(bottomBarListener);
        toolsBar.bottomBar.bookmarkOffIcon.setVisibility(View.GONE);
        toolsBar.bottomBar.bookmarkOnIcon.setVisibility(View.VISIBLE);
        rootLayout.addView(toolsBar);
    }

    private void initIndicatorBar()
    {
        // Sized from the width and density in displayMetrics; title taps, seeks and bar clicks go
        // to this reader's listeners.
        indicatorBar = new ScrollableIndicatorBar(this);
        indicatorBar.init(displayMetrics.widthPixels, displayMetrics.density);
        
        indicatorBar.titleView.setOnClickListener(titleBarClickListener);
        indicatorBar.setOnSeekListener(new IndicatorSeekListener(this));
        indicatorBar.setOnClickListener(new IndicatorBarClickListener(this));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The options menu appears only after onEnterBackground ends the first-entry phase; before
        // that this returns false.
        if (!firstIn)
        {
            return super.onCreateOptionsMenu(menu);
        }
        return false;
    }

    protected void initDisplay() 
	{
	    // The loading dialog is created only once, with its flag true when the bars are hidden;
	    // later calls only reset its cancel task and show it.
	    if (loadingDialog == null)
	    {
	        if (!toolbarVisible)
	        {
	            loadingDialog = new LoadingDialog(this, true);
	        }
	        else
	        {
	            loadingDialog = new LoadingDialog(this, false);
	        }
	    }
	    
		loadingDialog.setCancelTask(new LoadingCancelListener(this));
		loadingDialog.show();
	
		// The old ComicView is removed, cleared and released before a new one is added, so
		// rootLayout never holds two.
		if (comicView != null)
        {
            rootLayout.removeView(comicView);
            comicView.clear();
            comicView.release();
            comicView = null;
        }
		comicView = new ComicView(context);
	
		rootLayout.addView(comicView);
		comicView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
		comicView.requestFocus();
		comicView.requestFocusFromTouch();
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Presenters built below keep their handler, so content and order replies reach
		// settingsHandler and the rest reach uiHandler.
		savedReadMode = AppConfig.getReadMode();
		savedAutoPlaySpeed = AppConfig.getAutoPlay();

		initIndicatorBar();
		handler = new ComicReaderHandler(this);
		
		displayView = new DisplayView(this);
		displayView.setListener(new ComicBottomBarListener(this));
		// The new ComicView takes the read mode kept from the last chapter.
		needApplyFormat = true;
		displayView.setFormat(savedReadMode, null);
		moreView = new MoreView(this);
		moreView.setFavoriteListener(moreFavoriteClickListener);
		moreView.setShareListener(moreShareClickListener);
		moreView.setBookmarkListener(moreBookmarkClickListener);
		initToolsBar();

		// The global layout listener is swapped rather than added again, so only one
		// RootLayoutObserver stays registered on rootLayout.
		if (rootLayoutObserver != null)
		{
		    rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(rootLayoutObserver);
		}
		rootLayoutObserver = new RootLayoutObserver(this);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(rootLayoutObserver);

		if (loadingIndicator == null)
		{
		    loadingIndicator = new LoadingOverlay(context);
		}
		// Removing and then re-adding the overlay makes it the last child of rootLayout, drawn
		// above the new ComicView, which starts GONE.
		if (rootLayout != null)
		{
		    rootLayout.removeView(loadingIndicator);
		    rootLayout.addView(loadingIndicator);
		    loadingIndicator.show();
		}
		comicView.setVisibility(View.GONE);
		
		// 实例化Presentation
		contentPresenter = new ContentPresenter(context, settingsHandler);
		
		orderPresenter = new ProductDetailPresenter(context, settingsHandler);
		
		purchasePresenter = new PaymentPresenter(context, uiHandler);
		
		catalogPresenter = new SubscribeCatalogPresenter(context, uiHandler);
		
		favoritePresenter = new FavoritePresenter(this, uiHandler);
		
		bookmarkDeletePresenter = new FavoritePresenter(this, uiHandler);
		
		bookmarkPresenter = new SystemBookmarkPresenter(context, uiHandler);
		positionPresenter = new AddUserBookmarkPresenter(context, uiHandler);
		
		chapterPresenter = new ChapterInfoPresenter(context, uiHandler);
	}
    
    final void startAutoPlay()
    {
        // Online with no network, the reader exits instead of starting. Autoplay starts only when
        // the DisplayView button state is on; the bars are then hidden and the tap band opens to
        // the full view height.
        Logger.info("ComicReader", "startAutoPlay() mDisplayView.getAutoPlayButtonState() = " + displayView.getAutoPlayButtonState());
        
        if(!NetStateManager.isNetworkAvailable()
                && online)
        {
            Toast.makeText(
                    context, 
                    getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
            exitReader();
            return;
        }
        if (displayView.getAutoPlayButtonState())
        {
            hideChrome();
            toolbarVisible = false;
            autoPlayActive = true;
            comicView.startAutoPlay();
            displayView.setAutoPlayState(Boolean.valueOf(true));
            clickMinY = 0.0F;
            clickMaxY = comicView.viewHeight;
        }
    }
    
    final void restorePosition()
    {
        // Shows the progress dialog, then saves the current zero-based page both as a user
        // bookmark request and in currentPosition, which getDeleteBookMarkId later matches when a
        // 3124 reply arrives. A missing chapterId is taken from chapterInfo.
        showProgressDialog();
        int position = currentPosition = comicView.getCurrentPage();
        
        if (chapterId == null && chapterInfo != null)
        {
            chapterId = chapterInfo.getChapterId();
        }
        
        savePosition(position);
    }
    
    private void closeAutoPlay()
    {
        // Acts only when the button state is already off. The tap band is set as if the bars were
        // shown, and toolbarVisible is left unchanged.
        Logger.info("ComicReader", "mCloseAutoPlayListener mDisplayView.getAutoPlayButtonState() = " + displayView.getAutoPlayButtonState());
        
        if (!displayView.getAutoPlayButtonState())
        {
            autoPlayActive = false;
            comicView.stopAutoPlay();
            displayView.setAutoPlayState(Boolean.valueOf(false));
            clickMinY = getResources().getDimension(R.dimen.comic_click_height);
            clickMaxY = comicView.viewHeight - getResources().getDimension(R.dimen.reader_scrollbar_height);
        }
    }
    
    private void applyFlipSetting()
    {
        boolean isFlip = AppConfig.getFlipMode();
        comicView.setFlipMode(isFlip);
    }
    
    /**
     * 设置模式
     */
    void applyMode(ReaderButton button)
    {
        // bigPictureMode maps to read mode 2, morePictureMode to 1 and any other button to 0;
        // these values go to ComicView.setReadMode and are separate from the MODE_ constants.
        // applyReadMode then stores the mode.
        int mode = 0;
        if (button == ReaderButton.bigPictureMode)
        {
            mode = 2;
        }
        else if (button == ReaderButton.morePictureMode)
        {
            mode = 1;
        }
        
        applyReadMode(mode);
    }
  
    /**
     * 按铃声音量设置音量控制级别，0-255
     */
    private void applyVolumeSetting()
    {
        // With volume control on, the ring stream level is scaled to 0 to 255: for example, 5 of a
        // maximum 7 gives 5 / 7 * 255 = 182.1, cast down to 182. With it off, the view only
        // receives the flag.
        boolean volumeControl = AppConfig.getVolumeControl();
        comicView.setVolumeControl(volumeControl);
        if(volumeControl)
        {
            double cur = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            double max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            comicView.setVolumeLevel((int)((cur/max)*255.0));
        }
    }
    
    final void shareChapter()
    {
        // Builds the intent that loads the chapter list, holding content id, book name, content
        // type "2", download flag, page and block ids, cover and online flag. The temporary
        // chapter id, name and page go in only when both name and id are non-empty, and ORDER_NUM
        // only for an online chapter with chapterInfo. A missing chapter id or name is filled from
        // chapterInfo along the way.
        Intent shareIntent = new Intent();
        shareIntent.putExtra("CONTENT_ID_TAG", contentId);
        shareIntent.putExtra("BOOK_NAME_TAG", bookName);
        shareIntent.putExtra("CONTENT_TYPE_TAG", "2");
        shareIntent.putExtra("DOWNLOAD_FLAG", downloadFlag);
        
        int position = comicView.getCurrentPage();
        
        if (chapterId == null && chapterInfo != null)
        {
            chapterId = chapterInfo.getChapterId();
        }
        
        if (chapterName == null && chapterInfo != null)
        {
            chapterName = chapterInfo.getChapterName();
        }
        if (chapterName != null && !chapterName.equalsIgnoreCase("") &&
                chapterId != null && !chapterId.equalsIgnoreCase(""))
        {
            shareIntent.putExtra("tempChapterID", chapterId);
            shareIntent.putExtra("tempChaterName", chapterName);
            shareIntent.putExtra("tempOffset", position);
        }
        
        shareIntent.putExtra("PAGE_ID_TAG",pageId); 
        shareIntent.putExtra("BLOCK_ID_TAG",blockId);
        shareIntent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
        shareIntent.putExtra("isonline",online);
        if (chapterInfo != null && online)
        {
            shareIntent.putExtra("ORDER_NUM", chapterInfo.orderNum);
        }
        chapterList.loadFromIntent(shareIntent);
    }

    final void requestFavorite()
    {
        // Sends only the content id through favoritePresenter.
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        favoritePresenter.sendRequest(bundle);
    }
    
    final void gotoPrevChapter()
    {
        // Needs chapterInfo, because the previous chapter's id, name, charge mode and price are
        // read from it before it is cleared. queryFromDb then decides whether that chapter is on
        // disk, and online with no network the reader exits. An offline chapter loads at once and
        // the loading dialog closes; an online one requests part content and queues a marker.
        initialized = false;
        chapterId = chapterInfo.getPrevChapterId();
        chapterName = chapterInfo.getPrevChapterName();
        prevChargeMode = chapterInfo.getPrevChargeMode();
        prevPrice = chapterInfo.prevPrice;
        Logger.debug("ComicReader", "ComicReader.gotoPrevchapter() entered, mPrevChargeMode= "
                + prevChargeMode + "mPrevPrice= " + prevPrice);
        chapterNum = 0;
        comicView.clear();
        chapterInfo = null;
        filePath = null;
        callCount = 0;
        queryFromDb();
        checkNetworkAndExit();
        removeDialog(1);
        firstIn = true;
        toolsBar.seekBar.reset();
        
        comicView.setVisibility(View.GONE);
        hideChrome();
        if (!online)
        {
            updateUI();
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }
        else
        {
            requestPartContent();
            pushRequestMarker();
        }
        if (indicatorBar != null)
        {
            if (chapterName != null)
            {
                indicatorBar.chapterNameView.setVisibility(View.VISIBLE);
                indicatorBar.setChapterName(chapterName);
            }
        }
    }

    final void gotoNextChapter()
    {
        // Same steps as gotoPrevChapter, using the next chapter's id, name, charge mode and price;
        // handleOrderResult later compares that price and charge mode with the product.
        Logger.info("ComicReader", "gotoNextchapter() entered");
        initialized = false;
        chapterId = chapterInfo.getNextChapterId();
        chapterName = chapterInfo.getNextChapterName();
        nextChargeMode = chapterInfo.getNextChargeMode();
        nextPrice = chapterInfo.nextPrice;
        Logger.debug("ComicReader", "ComicReader.gotoNextchapter() entered, mNextChargeMode= "
                + nextChargeMode + "mNextPrice= " + nextPrice);
        chapterNum = 0;
        comicView.clear();
        chapterInfo = null;
        filePath = null;
        callCount = 0;
        queryFromDb();
        checkNetworkAndExit();
        removeDialog(1);
        firstIn = true;
        toolsBar.seekBar.reset();
        
        comicView.setVisibility(View.GONE);
        hideChrome();
        if (!online)
        {
            updateUI();
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }
        else
        {
            requestPartContent();
        }
        if (indicatorBar != null)
        {
            if (chapterName != null)
            {
                indicatorBar.chapterNameView.setVisibility(View.VISIBLE);
                indicatorBar.setChapterName(chapterName);
            }
        }
    }
    
    public boolean handleResult(String result, int requestId, Object resultContent)
    {
        // Returns false only for a null status, after an error dialog and an exit. Suspended
        // results and request ids 0 and 1 are dropped with true returned. Statuses -1, 7071, 9002
        // and 9003 open a retry dialog carrying the request id (unless one is already showing or
        // the request is 5); 9009 starts a login; -2 shows a message and exits, again except for
        // request 5. Everything else, including request 5 with those codes, is routed by request
        // id: request 4 with status 3124, for example, reaches handleAddBookmarkResult.
        boolean handled = true;
        Logger.debug("ComicReader", "ComicReader.handleResult(request=" + requestId + "), entered");
        // 请求已停止或请求类型为0、1时直接丢弃结果
        if (!resultsSuspended && requestId != 0 && requestId != 1)
        {
            Logger.debug("ComicReader", "ComicReader.handleResult(request=" + requestId + "), response status =" + result);

            if(result == null)
            {
                if(loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                new ErrorDialog(this).show(false);
                exitReader();
                handled = false;
            }
            else if (result != null && (result.equalsIgnoreCase("-1")
                    || result.equalsIgnoreCase("7071")
                    || result.equalsIgnoreCase("9002")
                    || result.equalsIgnoreCase("9003"))
                    && requestId != 5)
            {
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                dismissProgressDialog();
                if (!ErrorDialog.isShowing(this))
                {
                    new ErrorDialog(this).show(true, result, new RequestRetryListener(this, requestId));
                }
            }
            else if (result != null && "9009".equals(result))
            {
                LoginHelper.login(this, loginListener);
            }
            else if (result.equals("-2") && requestId != 5)
            {
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                Toast.makeText(this,
                        ErrorMessages.getMessage(result),
                        Toast.LENGTH_SHORT).show();
                exitReader();
            }
            else
            {
                Logger.debug("ComicReader", "ComicReader.handleResult(), mRequestOrderList.size() ="
                        + pendingRequests.size());
                // A request 2 reply is routed only while a marker from pushRequestMarker is still
                // queued.
                if (requestId == 2 && pendingRequests.size() != 0)
                {
                    handleChapterInfoResponse(result, requestId, resultContent);
                }
                else if (requestId == 8)
                {
                    handleSubscribeContentResult(result, (ResponseData) resultContent);
                }
                else if (requestId == 11)
                {
                    handleSubscribeCatalogResult(result, (ResponseData) resultContent);
                }
                else if (requestId == 6)
                {
                    handleFavoriteResult(result, (ResponseData) resultContent);
                }
                else if (requestId == 83)
                {
                    handleDeleteFavoriteResult(result);
                }
                else if (requestId == 4)
                {
                    handleAddBookmarkResult(result, (ResponseData) resultContent);
                }
                else if (requestId == 38)
                {
                    handleDeleteBookmarkResult(result, (ResponseData) resultContent);
                }
                else if (requestId == 15)
                {
                    handleTicketResult(result, requestId, (ResponseData) resultContent);
                }
            }
        }
        return handled;
    }
 
    public void handleTicketResult(String result, int requestId, ResponseData resultContent)
    {
        // Status 0 parses a vote result and 7107 an order result through MonthlyTicketManager; a
        // null response or null parse gives the network error toast. For 7107 the ticket name and
        // price are kept for the dialog, and a parse exception is logged after closing the
        // progress dialog. Other statuses show the mapped error message.
        dismissProgressDialog();
        
        switch (StringUtils.toInt(result))
        {
            case 0:
                ticketResult = MonthlyTicketManager.getInstance().parseSubmitResult(resultContent);
                if (resultContent != null && ticketResult != null)
                {
                    // 月票投票成功提示
                    Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                    break;
                }
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                break;            
            case 7107:
                try
                {
                    ticketResult = MonthlyTicketManager.getInstance().parseOrderResult(resultContent);
                    if (resultContent != null && ticketResult != null)
                    {
                        // 弹出对话框提示用户月票信息
                        ticketName = ticketResult.getTicketName();
                        ticketPrice = ticketResult.getTicketPrice();
                        showMonthTicketDialog();
                        break;
                    }
                    Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                    break;
                }
                catch(Exception e)
                {
                    dismissProgressDialog();
                    e.printStackTrace();
                    break;
                }
            default:
                Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void showMonthTicketDialog()
    {
        MonthTicketDialog dialog = new MonthTicketDialog(this);
        // The confirm listener is given the dialog itself along with this reader.
        dialog.setOnConfirmListener(new MonthTicketConfirmListener(this, dialog));
        // Every "$" in the text is replaced with the book name, or with an empty string when no
        // book name is set.
        dialog.setTipText(getString(R.string.need_buy_month_ticket).replace("$", bookName == null ? "" : bookName));
        dialog.show();
    }
    
    public boolean handleSubscribeContentResult(String result, ResponseData resultContent)
    {
        // Statuses 0 and 2017 both count as success, but only 0 shows the toast, and only on the
        // first success. When the view was waiting for a subscription, its flag is cleared, the
        // database re-queried and the service restarted, and an offline chapter already
        // initialized is set up again; otherwise only the re-query and restart run. 2053 opens the
        // order screen with request type 8 if a subscription had succeeded, then clears it, while
        // 2049 and unknown codes exit.
        boolean handled = true;
        Logger.debug("ComicReader", "ComicReader.processSubscribeContentRusult(request=, status=" + result
                + ") entered");

        if (!resultsSuspended)
        {
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }

            if (result == null)
            {
                new ErrorDialog(this).show(false);
                exitReader();
                handled = false;
            }
            else if (result != null && (result.equalsIgnoreCase("-1")
                    || result.equalsIgnoreCase("7071")
                    || result.equalsIgnoreCase("9002")
                    || result.equalsIgnoreCase("9003")))
            {
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                dismissProgressDialog();
                if (!ErrorDialog.isShowing(this))
                {
                    new ErrorDialog(this).show(true, result, new SubscribeRetryListener(this));
                }
            }
            else if (result != null && "9009".equals(result))
            {
                LoginHelper.login(this, loginListener);
            }
            else if (result.equals("-2"))
            {
                Toast.makeText(this,
                        getResources().getString(R.string.network_error_hint),
                        Toast.LENGTH_SHORT).show();
                exitReader();
            }
            else
            {
                dismissProgressDialog();
                switch (StringUtils.toInt(result))
                {
                case 0:
                case 2017:
                    if (!hasSubscribed)
                    {
                        if ("0".equalsIgnoreCase(result))
                        {
                            Toast.makeText(this,
                                    getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT).show();
                        }
                        hasSubscribed = true;

                        if (comicView.waitingForSubscribe)
                        {
                            comicView.waitingForSubscribe = false;
                            queryFromDb();
                            initializeService();
                            Logger.info("ComicReader", "processSubscribeContentRusult hasInitialized="
                                    + initialized);
                            Logger.info("ComicReader", "processSubscribeContentRusult isOnLine="
                                    + online);
                            if (!online && initialized)
                            {
                                initializeChapter();
                            }
                            break;
                        }
                    }
                    queryFromDb();
                    initializeService();
                    break;
                case 2049:
                    hasSubscribed = false;
                    Toast.makeText(this,
                            getString(R.string.server_response_2049),
                            Toast.LENGTH_LONG).show();
                    exitReader();
                    break;
                // 2053对应余额不足
                case 2053:
                    if (hasSubscribed)
                    {
                        startOrderActivity(8);
                        hasSubscribed = false;
                    }
                    break;
                default: {
                    Logger.error("ComicReader", "ComicReader.processSubscribeContentRusult(request=, status=" + result
                            + "), unexpected result code");
                    hasSubscribed = false;
                    Toast.makeText(this,
                            ErrorMessages.getMessage(result),
                            Toast.LENGTH_SHORT).show();
                    exitReader();
                    break;
                }
                }
            }
        }
        return handled;
    }

	// 订阅连载
    private boolean handleSubscribeCatalogResult(String result, ResponseData resultContent)
	{
        // On 0, the toast names the product from ChapterProductInfo only when subscribeType is "3"
        // or "4", and a generic success toast shows when no product instance exists. The rest of
        // the 0 path matches handleSubscribeContentResult. 2027, 2049 and 7086 exit with their own
        // messages. Any other code shows its mapped message unless that message is empty or the
        // status is -1, in which case the generic failure toast shows; the method returns true in
        // every case.
        Logger.debug(
                "ComicReader",
                "ComicReader.processSubscribeCatalogResult(request=, status="
                        + result + ") entered");

        String msg = ErrorMessages.getMessage(result);

        switch (StringUtils.toInt(result))
		{
		case 0:
            if (ChapterProductInfo.getInstance() != null)
            {
                Logger.error(
                        "ComicReader",
                        "ComicReader.processSubscribeCatalogResult(request=, status="
                                + result + "), CatalogName is : "
                                + ChapterProductInfo.getInstance()
                                        .getProductTitle());

                if ("3".equals(subscribeType)
                        || "4".equals(subscribeType))
                {
                    Toast.makeText(
                            this,
                            getString(R.string.boutique_reserve_success1)
                                    + ChapterProductInfo.getInstance()
                                            .getProductTitle()
                                    + getString(R.string.boutique_reserve_success2),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this,
                        getString(R.string.boutique_reserve_success),
                        Toast.LENGTH_SHORT).show();
            }
			
            if (!hasSubscribed)
			{
				hasSubscribed = true;

    			if (comicView.waitingForSubscribe)
    			{
    				comicView.waitingForSubscribe = false;
    				queryFromDb();
    				initializeService();
    				if (!online && initialized)
    				{
    					initializeChapter();
    				}
    				break;
    			}
			}
            queryFromDb();
            initializeService();
            break;
        case 2027:
            Toast.makeText(this,
                    getString(R.string.subscribe_catalog_limit_non_cm_user),
                    Toast.LENGTH_LONG).show();
            exitReader();
            break;
        case 2049:
            Toast.makeText(this, getString(R.string.server_response_2049),
                    Toast.LENGTH_LONG).show();
            exitReader();
            break;
        case 7086:
            Toast.makeText(this, getString(R.string.subscribe_catalog_failed),
                    Toast.LENGTH_LONG).show();
            exitReader();
            break;
		default:
            if (!result.equalsIgnoreCase("-1") && msg != null && msg.length() > 0)
            {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            Toast.makeText(this,
                    getString(R.string.boutique_reserve_failed),
                    Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}

	public static void setCatalogId(String id)
	{
		// Static, so the value stays for later readers until set again; requestSubscribeCatalog
		// sends it.
		catalogId = id;
	}
	
	public static void setPromotionType(String type)
    {
        // Static like catalogId; requestSubscribeCatalog sends it as promotionType.
        promotionType = type;
    }

	public static void setSubscribeType(String type)
	{
		// Static and shared with other readers; read by handleSubscribeCatalogResult.
		subscribeType = type;
	}
	
	private void startOrderActivity(int requestType)
	{
        // Opens ChapterProductInfo for a result with request code 0. requestType travels as
        // REQUEST_TAG: 2 from a chapter info reply, 3 from an order reply, 8 from a subscribe
        // reply, or the part-content request id on status 2053. onActivityResult acts on the
        // result code only.
        Intent orderIntent = new Intent(this, ChapterProductInfo.class);
        orderIntent.putExtra("CONTENT_ID_TAG", contentId);
        orderIntent.putExtra("CATALOG_ID_TAG", "2");
        orderIntent.putExtra("CHAPTER_ID_TAG", chapterId);
        orderIntent.putExtra("CONTENT_TYPE_TAG", "2");
        orderIntent.putExtra("REQUEST_TAG", requestType);
        orderIntent.putExtra("PAGE_ID_TAG", pageId);
        orderIntent.putExtra("BLOCK_ID_TAG", blockId);
        orderIntent.putExtra("CHARGEMODE", chargeMode);
        orderIntent.putExtra("CHAPTER_FIRST_NUM_TAG", 0);
        orderIntent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
        super.startActivityForResult(orderIntent, 0);
    }
	
	public static ComicReader getInstance()
    {
        return instance;
    }

    /**
     * 收藏异常时重新添加收藏
     */
    public void requestFavoriteAdd()
    {
        // Sends the same content-id bundle as requestFavorite through the second
        // FavoritePresenter; handleFavoriteResult calls it on 2019 and leaves the progress dialog
        // open for the new reply.
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        bookmarkDeletePresenter.sendRequest(bundle);
    }

    private boolean handleFavoriteResult(String status, ResponseData resultContent)
    {
        // 2019 resends without closing the progress dialog, and 7018 shows a confirm dialog; 0 and
        // every other code close it and show a toast.
        switch (StringUtils.toInt(status))
        {
	        case 0:
	        {
	            dismissProgressDialog();
	            Toast.makeText(this, getString(R.string.abstract_favoriate_toast)
	                    + getString(R.string.success), Toast.LENGTH_SHORT).show();
	            break;
	        }
	        case 2019:
	        {
	            requestFavoriteAdd();
	            break;
	        }
	        case 7018:
	        {
	            dismissProgressDialog();
	            DialogBuilder tempSubsribeDialog = new DialogBuilder(this, 0, 1);
	            // 收藏达到上限处理提示
	            tempSubsribeDialog.setMessage(R.string.abstract_favoriate_full)
	                    .setPositiveButton(R.string.button_confirm,
	                            new FavoriteFullConfirmListener(this, tempSubsribeDialog)).show();
	            break;
	        }
	        default:
	        {
	            dismissProgressDialog();
	            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
	            break;
	        }
        }
        
        return true;
    }
    
    /**
     * 取消收藏
     */
    private boolean handleDeleteFavoriteResult(String status)
    {
        // The progress dialog closes first; any status other than "0" shows the mapped error
        // message instead of the success toast.
        dismissProgressDialog();
        if (!status.equalsIgnoreCase("0"))
        {
            Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.abstract_delete_favoriate_toast)
                    + getString(R.string.success), Toast.LENGTH_SHORT).show();
        }
        
        return true;
    }

    private boolean handleDeleteBookmarkResult(String status, ResponseData resultContent)
    {
        // Only status 0 counts as success; other codes show their mapped message.
        dismissProgressDialog();

        switch (StringUtils.toInt(status))
        {
            case 0:
            {
                String msg = getString(R.string.delete_bookmark_sucess);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    /**
     * 添加书签
     */
    private boolean handleAddBookmarkResult(String status, ResponseData resultContent)
    {
        // A 3124 reply carries the user's bookmark list: it is parsed and released, the bookmark
        // at this chapter and currentPosition is looked up, and a delete request is sent with its
        // id, null when none matches. The progress dialog stays open on that path. 3109 just
        // closes the dialog and 3125 asks for confirmation to overwrite.
        switch (StringUtils.toInt(status))
        {
            case 0:
            {
                dismissProgressDialog();
                String msg = getString(R.string.abstract_addbookmark_from_bs_successed);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                break;
            }

            case 3109:
            {
                dismissProgressDialog();
                break;
            }
            
            case 3124:
            {
                if (resultContent != null)
                {
                    bookmarks = BookmarkListParser.getInstance().parse(resultContent);
                    resultContent.release();
                }
                
                getDeleteBookMarkId();
                
                DeleteBookmarkPresenter deletePresenter = new DeleteBookmarkPresenter(this, uiHandler);
                Bundle bundle = new Bundle();
                bundle.putString("bookmarkId", bookmarkId);
                deletePresenter.sendRequest(bundle);
                break;
            }

            case 3125:
            {
                dismissProgressDialog();
                DialogBuilder tempSubsribeDialog = new DialogBuilder(this, 0, 1);
                tempSubsribeDialog.setMessage(R.string.abstract_addbookmark_overwrite)
                        .setPositiveButton(R.string.button_confirm,
                                new BookmarkOverwriteConfirmListener(this, tempSubsribeDialog)).show();
                break;
            }

            default:
            {
                dismissProgressDialog();
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                break;
            }
        }
        return true;
    }
    
    public void requestBookmarkSave(int position)
    {
        // isResponse 0 is sent with the page. After onDestroy nulls the presenter, the call does
        // nothing.
        Bundle bundle = new Bundle();
        bundle.putString("contentID", contentId);
        bundle.putString("chapterID", chapterId);
        bundle.putInt("position", position);
        bundle.putInt("isResponse", 0);
        
        if (bookmarkPresenter != null)
        {
            bookmarkPresenter.sendRequest(bundle);
        }
    }

    public void setIsFirstCall(boolean isFirstCall)
    {
        this.isFirstCall = isFirstCall;
    }
    
    public void setIsBackCall(boolean isBackCall)
    {
        this.isBackCall = isBackCall;
    }
    
    public void queryFromDb()
    {
        // A chapter counts as offline only when its download record has a non-empty path, the file
        // exists and the state is DOWNLOAD_FINISH; the path, format and resource type are then
        // taken from the record. In every other case online becomes true and filePath keeps its
        // previous value. A missing chapter name is taken from the record.
        boolean isOnline = true;

        DownloadData data = new DownloadDao(context).query(contentId, chapterId);
        if (data != null && !StringUtils.isEmpty(data.filePath))
        {
            File file = new File(data.filePath);
            if (file != null && file.exists() && data.state == DownloadState.DOWNLOAD_FINISH.ordinal())
            {
                filePath = data.filePath;
                chargeModeType = data.fileFormat;
                resourceType = data.resourceType;
                Logger.info("ComicReader", "mResourceType = " + resourceType);
                // Example: a record with resource type "6" is stored as magazineResourceType "2",
                // later saved as content type 6; null or any other value becomes
                // normalResourceType "1".
                if ("6".equals(resourceType))
                {
                    resourceType = magazineResourceType;
                }
                else
                {
                    resourceType = normalResourceType;
                }
                isOnline = false;
                
                if (chapterName == null && data.chapterName != null)
                {
                    chapterName = data.chapterName;
                }
                Logger.debug("ComicReader", "ComicReader.queryFormDB(), chapter is downloaded, path="
                        + filePath);
            }
        }
        online = isOnline;
    }
    
    /**
     * 请求该漫画该章节的阅读信息
     */
    public void requestChapterInfo() 
    {
        // Stops autoplay and saves progress first. With a network, an offline chapter asks the
        // server for chapter info unless a loading dialog is already showing, and sets needsReload
        // so the reply opens the end-of-chapter dialog. An existing loading dialog is replaced by
        // one that matches the bar state, and suspended results are resumed. An online chapter
        // opens the end dialog directly, and with no network dialog 2 opens.
        if (autoPlayActive && displayView.getAutoPlayButtonState())
        {
            comicView.stopAutoPlay();
            displayView.resetAutoPlayButton();
        }
        
        if (isValid && initialized)
        {
            saveProgressAndRecord();
        }
        
        if (NetStateManager.isNetworkAvailable())
        {
            if (!online)
            {             
                if (loadingDialog == null || !loadingDialog.isShowing())
                {
                    requestChapterInfoOnline();
                    pushRequestMarker();
                    needsReload = true;
                    chapterNum = 0;
                    
                    if (loadingDialog != null)
                    {
                        loadingDialog = null;
                        if (!toolbarVisible)
                        {
                            loadingDialog = new LoadingDialog(this, true);
                        }
                        else
                        {
                            loadingDialog = new LoadingDialog(this, false);
                        }
                    }
                    
                    if (loadingDialog != null && !loadingDialog.isShowing())
                    {
                        loadingDialog.show();
                    }
                    
                    if (resultsSuspended)
                    {
                        resultsSuspended = false;
                    }
                }
            }
            else
            {
                showEndDialog();
            }
        }
        else
        {
            showDialog(2);
        }
    }

    public void requestChapterInfoOnline()
    {
        // catalogId is sent as null here, and page and block ids carry the defaults from
        // readIntentData.
        Bundle bundle = new Bundle();
        bundle.putString("catalogId", null);
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("versionCartoon", cartoonVersion);
        bundle.putString("pageId",pageId); 
        bundle.putString("blockId",blockId);
        chapterPresenter.sendRequest(bundle);
    }
    
   /**
    * 弹出带有推荐列表的对话框, 给用户选择阅读时的操作
    */
    private void showEndDialog()
    {
        // showDialog(1) is skipped while the dialog built earlier is still showing.
        if (readAgainDialog == null || !readAgainDialog.isShowing())
        {
            showDialog(1);
        }
    }
    
    public void requestSubscribeCatalog()
    {
        // Sends the catalog id and promotion type, together with the counter, simsi and stoken
        // left by the last order reply, plus an encoded phone number header under the "hesders"
        // key.
        Bundle bundle = new Bundle();
        bundle.putString("catalogId", catalogId);
        bundle.putInt("counter", requestCounter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        bundle.putString("promotionType", promotionType);
        
        HashMap header = new HashMap();
        header.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", header);
        catalogPresenter.sendRequest(bundle);
    }
    
    public void requestPurchase()
    {
        // Uses the product id and session values that handleOrderResult stored just before calling
        // this.
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("parameters", String.valueOf(parameterValue));
        bundle.putString("version", null);
        bundle.putString("versionCartoon", cartoonVersion);
        bundle.putString("catalogId", null);
        bundle.putInt("counter", this.requestCounter);
        bundle.putString("simsi", this.simsi);
        bundle.putString("stoken", this.stoken);
        bundle.putString("verifyCode", null);
        
        HashMap header = new HashMap();
        header.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", header);
        orderPresenter.sendRequest(bundle);
    }
    
    public void requestBuyFascicle()
    {
        // Same session values as requestPurchase, with a fixed count of 1 and null fascicle and
        // catalog ids.
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("fascicleId", null);
        bundle.putString("catalogId", null);
        bundle.putInt("count", 1);
        bundle.putInt("counter", requestCounter);
        bundle.putString("simsi", simsi);
        bundle.putString("stoken", stoken);
        bundle.putString("verifyCode", null);
        
        HashMap header = new HashMap();
        header.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", header);
        
        purchasePresenter.sendRequest(bundle);
    }

    public void requestPartContent()
    {
        // chapterNum travels as the parameters string, and catalogId is an empty string rather
        // than null; the reply reaches settingsHandler through contentPresenter.
        Bundle bundle = new Bundle();
        bundle.putString("catalogId", "");
        bundle.putString("contentId", contentId);
        bundle.putString("chapterId", chapterId);
        bundle.putString("parameters", String.valueOf(chapterNum));
        bundle.putString("version", null);
        bundle.putString("versionCartoon", cartoonVersion);
        bundle.putString("pageId", pageId);
        bundle.putString("blockId",blockId);
        
        HashMap header = new HashMap();
        header.put("x-obletec-msisdn", LoginModel.getInstance().getEncodedMsisdn());
        bundle.putSerializable("hesders", header);
        
        contentPresenter.sendRequest(bundle);
        Logger.info("ComicReader", "sendGetPartContentRequest");
    }

    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        // Id 1 builds the end-of-chapter dialog from chapterInfo, id 2 a yes or no question, and
        // other ids return null. The Activity keeps each built dialog, which is why onNewIntent
        // removes both.
        DialogBuilder dialog = null;
        switch (dialogId)
        {
            case 1:
            {
        		View v = LayoutInflater.from(this).inflate(
        				R.layout.alert_dialog_no_title_comic, null);
        		TextView titleText = (TextView) v
        				.findViewById(R.id.alert_text_content);
        		TextView titleText2 = (TextView) v
        				.findViewById(R.id.alert_text_title2);
        		TextView preText = (TextView) v
        				.findViewById(R.id.alert_text_content_prv);
        		TextView nextText = (TextView) v
        				.findViewById(R.id.alert_text_content_next);
				preText.setFocusable(false);				
				nextText.setFocusable(false);

        		TextView cAText = (TextView) v.findViewById(R.id.alert_text);
        		ImageView preFree = (ImageView)v.findViewById(R.id.prev_free_image);
        		ImageView nextFree = (ImageView)v.findViewById(R.id.next_free_image);
        		
        		cAText.setText(R.string.comic_abstract_text_finish);
        		titleText2.setText(R.string.comic_abstract_text_title2);
        		if ((null != chapterInfo) && (null != chapterInfo.getChapterName()))
        		{
        			titleText.setText(chapterInfo.getChapterName());
        		}
        		
        		// Rows without a neighbour name are hidden, and the whole block is hidden when
        		// both names are missing; a neighbour gets a click listener only when its name
        		// exists.
        		if ((null != chapterInfo) && 
        			(null == chapterInfo.getPrevChapterName()) && (null == chapterInfo.getNextChapterName()))
        		{
        			LinearLayout aLayout = (LinearLayout) v.findViewById(R.id.alert_dialog_no_title_layout);
        			aLayout.setVisibility(View.GONE);
        		}
        		if ((null != chapterInfo) && (null != chapterInfo.getPrevChapterName()))
        		{
        			String preStr = getString(R.string.comic_recommend_prev) + "       " + chapterInfo.getPrevChapterName();
        			preText.setText(Html.fromHtml("<html><body>"+preStr+"</body></html>"));
        			preText.setTextColor(getResources().getColor(R.color.recomend_block_Color));
        		}
        		else
        		{
        			RelativeLayout preLayout = (RelativeLayout) v.findViewById(R.id.alert_dialog_text_pre_layout);
        			preLayout.setVisibility(View.GONE);
        		}
        		// 免费章节显示免费图标
        		if ((null != chapterInfo) && (null != chapterInfo.getPrevFeeType()) && 
        		       (chapterInfo.getPrevFeeType().equals("0")))
                {
        		    preFree.setVisibility(View.VISIBLE);
                }
        		if ((null != chapterInfo) && (null != chapterInfo.getNextFeeType()) && 
            		       chapterInfo.getNextFeeType().equals("0"))
            	{
        		    nextFree.setVisibility(View.VISIBLE);
            	}
        		
        		if ((null != chapterInfo) && (null != chapterInfo.getPrevFeeType()) && 
     		       (!chapterInfo.getPrevFeeType().equals("0")) && (null != chapterInfo.getNextFeeType()) && 
         		       !chapterInfo.getNextFeeType().equals("0"))
                {
        			preFree.setVisibility(View.GONE);
        			nextFree.setVisibility(View.GONE);
        			preText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        			nextText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
        		
        		if ((null != chapterInfo) && (null != chapterInfo.getPrevChapterName()))
        		{
        			preText.setOnClickListener(new PrevChapterTextClickListener(this));
        		}
        		if ((null != chapterInfo) && (null != chapterInfo.getNextChapterName()))
        		{
        			String nextStr = getString(R.string.comic_recommend_next) + "       " + chapterInfo.getNextChapterName();
        			nextText.setText(Html.fromHtml("<html><body>"+nextStr+"</body></html>"));
        			nextText.setTextColor(getResources().getColor(R.color.recomend_block_Color));
        		}
        		else
        		{
        			RelativeLayout nextLayout = (RelativeLayout) v.findViewById(R.id.alert_dialog_text_next_layout);
        			nextLayout.setVisibility(View.GONE);
        		}
        		if ((null != chapterInfo) && (null != chapterInfo.getNextChapterName()))
        		{
        			nextText.setOnClickListener(new NextChapterTextClickListener(this));
        		}
                // Kept in a field so onNewIntent and showEndDialog can check whether it is
                // showing.
                readAgainDialog = new DialogBuilder(this, 0, 2).setCustomView(v)
                        .setPositiveButton(R.string.comic_read_again_button_no,
                                new ReadAgainCancelListener(this))
                        .setNegativeButton(R.string.comic_read_again_button_yes,
                                new ReadAgainConfirmListener(this));
                WindowManager.LayoutParams lp2 = readAgainDialog.getWindow().getAttributes();
                readAgainDialog.getWindow().setAttributes(lp2);
                lp2.alpha = 0.9F;
                dialog = readAgainDialog;
                break;
            }
            case 2:
            {
                readAgainQuestionDialog = new DialogBuilder(this, 0, 2);
                readAgainQuestionDialog.setMessage(R.string.comic_read_again_question)
                        .setPositiveButton(R.string.comic_read_again_button_no,
                                new ReadAgainQuestionCancelListener(this))
                        .setNegativeButton(R.string.comic_read_again_button_yes,
                                new ReadAgainQuestionConfirmListener(this));
                WindowManager.LayoutParams lp = readAgainQuestionDialog.getWindow().getAttributes();
                readAgainQuestionDialog.getWindow().setAttributes(lp);
                lp.alpha = 0.9F;
                dialog = readAgainQuestionDialog;
                break;
            }
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    private void handleContentLoaded(String status, int request, Bundle data)
    {
        // An XML reply carries the chapter document: the path, file format, resource type,
        // neighbour charge modes and prices, and chapter name are taken from it. A document that
        // cannot be parsed clears isValid, so no progress is saved, and the reader exits with the
        // format error.
        boolean isXml = data.getBoolean("isXML");
        Logger.debug("ComicReader", "ComicReader.onReqPartContentSuccess() entered, request=" + request
                + ", status = " + status
                + ", isXmlData = " + isXml);
        
        if (isXml)  
        {
            // The parser runs before doc.release(), so it must be done with the document before
            // the release.
            ResponseData doc = (ResponseData) data.getSerializable("doc");
            chapterInfo = ChapterDocumentManager.getInstance().parseChapterItem(doc);
            if (doc != null)
            {
                doc.release();
            }
            
            if (chapterInfo != null)
            {
                filePath = chapterInfo.getPath();
                Logger.info("ComicReader", "onReqPartContentSuccess() mPath = " + filePath);
                
                if (comicView != null && filePath != null)
                {
                    comicView.setPath(filePath);
                }
                
                chargeModeType = chapterInfo.getFileFormat();
                resourceType = chapterInfo.getResourceType();
                prevChargeMode = chapterInfo.getPrevChargeMode();
                nextChargeMode = chapterInfo.getNextChargeMode();
                prevPrice = chapterInfo.prevPrice;
                nextPrice = chapterInfo.nextPrice;
                chapterName = chapterInfo.getChapterName();
                indicatorBar.chapterNameView.setVisibility(View.VISIBLE);
                indicatorBar.setChapterName(chapterName);
            }
            else
            {
                isValid = false;
                Logger.info("ComicReader", "onReqPartContentSuccess() .....1");
                Toast.makeText(this, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
                exitReader();
            }
        } 
        else if (data.getString("filename") != null && filePath != null)
        {
            // A non-XML reply with a file name, while a chapter path is known, adds one downloaded
            // page file to the view and posts message 4. Request 10 also marks the subscription
            // done, with a toast only on a first 0 status. Any other shape shows the format error
            // and exits.
            if (request == 10)
            {
                if (!hasSubscribed && status.equalsIgnoreCase("0"))
                {
                    Toast.makeText(this,
                            getString(R.string.boutique_reserve_success),
                            Toast.LENGTH_SHORT).show();
                }
                hasSubscribed = true;
            }

            fileName = data.getString("filename");
            if (comicView != null)
            {
                comicView.addDownloadedFile(fileName);
                handler.sendEmptyMessage(4);
            }
        } 
        else 
        {
            Logger.info("ComicReader", "onReqPartContentSuccess() .....2");
            Toast.makeText(this, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
            exitReader();
        }
    }
    
    public void handleResultPartContent(String status, int reqType, Bundle data, Object rsp)
    {
        // callCount is incremented inside the log call, so it counts every reply, including the
        // ones ignored just below.
        Logger.debug("ComicReader", "ComicReader.handleResultPartContent() entered, count=" + callCount++);

        if (data == null || reqType == 0)
        {
            return;
        }
        Logger.debug("ComicReader", "ComicReader.handleResultPartContent(), request=" + reqType + ", status=" + status);

        // A null status exits after an error dialog. Retry codes open a dialog carrying reqType,
        // and 9009 logs in. 0 and 2017 load content and 2016 goes to handleOrderResult. 2049
        // exits, 2053 opens the order screen only after a subscription, and any other status exits
        // after an error dialog.
        if (status == null)
        {
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            new ErrorDialog(this).show(false);
            exitReader();
            return;
        }

        if (status != null && (status.equalsIgnoreCase("-1")
        || status.equalsIgnoreCase("7071")
        || status.equalsIgnoreCase("9002")
        || status.equalsIgnoreCase("9003")))
        {
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            dismissProgressDialog();
            if (!ErrorDialog.isShowing(this))
            {
                new ErrorDialog(this).show(true, status, new PartContentRetryListener(this, reqType));
            }
        }
        else if (status != null && "9009".equals(status))
        {
            LoginHelper.login(this, loginListener);
        }
        else if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("2017"))
        {
            handleContentLoaded(status, reqType, data);
        }
        else if (status.equalsIgnoreCase("2016"))
        {
            handleOrderResult(status, reqType, data, rsp);
        }
        else if (status.equalsIgnoreCase("2049"))
        {
            hasSubscribed = false;
            Toast.makeText(this, getString(R.string.server_response_2049), Toast.LENGTH_LONG).show();
            exitReader();
        }
        else if (status.equalsIgnoreCase("2053"))
        {
            if (hasSubscribed)
            {
                startOrderActivity(reqType);
                hasSubscribed = false;
            }
        }
        else
        {
            new ErrorDialog(this).show(false);
            exitReader();
        }
    }

    public void handleOrderResult(String result, int requestId, Bundle data, Object response)
    {
        // Data without isXML is the purchase screen's order answer; it is read as a part content
        // reply: the chapter when ordered, else the refusal shown.
        if (!data.getBoolean("isXML"))
        {
            data.putBoolean("isXML", true);
            handleResultPartContent(result, requestId, data, response);
        }
        else
        {
            // A null product exits. Otherwise the charge mode, product id and price are kept.
            // Without a prior subscription the order screen opens with type 3. With one, a
            // neighbour in charge mode "2" makes the price decide: equal to either neighbour's
            // price (compared as strings) buys at once through requestPurchase, otherwise the
            // order screen opens. With no neighbour in mode "2", requestBuyFascicle buys at once;
            // for example prevChargeMode "2" with prevPrice "0.1" and price "0.1" buys, while
            // price "0.2" opens the screen.
            ProductInfo detail = (ProductInfo) response;
            if (detail == null)
            {
                Toast.makeText(this, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
                exitReader();
            }
            else
            {
                productInfo = detail;
                chargeMode = detail.getChargeMode();
                productId = detail.getProductId();
                subscribePrice = detail.price;

                if (hasSubscribed)
                {
                    // 上一章或下一章是包月模式
                    if ((prevChargeMode != null && prevChargeMode.equals("2")) 
                            || (nextChargeMode != null && nextChargeMode.equals("2")))
                    {
                        // 当前章节价格和上一章（或下一章）价格相同
                        if ((prevPrice != null && subscribePrice != null && subscribePrice
                                .equals(prevPrice))
                                || (nextPrice != null && subscribePrice != null && subscribePrice
                                        .equals(nextPrice)))
                        {
                            // Login type 2 gets fresh session values: the shared PhoneStateManager
                            // counter is incremented before use, and the stoken is derived from
                            // the decrypted phone number and that counter.
                            if (LoginModel.getInstance() != null
                                    && LoginModel.getInstance().getLoginType() == 2)
                            {
                                requestCounter = ++PhoneStateManager.sessionCounter;
                                simsi = PhoneStateManager.getInstance(context).getImsiDigest();
                                stoken = PhoneStateManager.getStoken(PhoneStateManager
                                        .getInstance(context).getDecryptedPhone(), requestCounter);
                                productId = productInfo.getProductId();
                            }
                            else
                            {
                                requestCounter = 0;
                                simsi = null;
                                stoken = null;
                                productId = productInfo.getProductId();
                            }

                            requestPurchase();
                        }
                        else
                        {   // 进入付款确认界面
                            startOrderActivity(3);
                            if (loadingDialog != null && loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }
                            hasSubscribed = false;
                        }
                    }
                    else
                    {
                        if (LoginModel.getInstance() != null 
                                && LoginModel.getInstance().getLoginType() == 2)
                        {
                            requestCounter = ++PhoneStateManager.sessionCounter;
                            simsi = PhoneStateManager.getInstance(context).getImsiDigest();
                            stoken = PhoneStateManager.getStoken(PhoneStateManager
                                            .getInstance(context).getDecryptedPhone(), requestCounter);
                            productId = productInfo.getProductId();
                        }
                        else
                        {
                            requestCounter = 0;
                            simsi = null;
                            stoken = null;
                            productId = productInfo.getProductId();
                        }
                        requestBuyFascicle();
                    }
                }
                else
                {   // 进入付款确认界面
                    startOrderActivity(3);
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                }
            }
        }
    }

    public boolean handleChapterInfoResponse(String result, int requestId, Object resultContent)
    {
        // For every status, the loading dialog closes and the queued marker is removed. A 0 reply
        // with no content is only logged, and an unparsable one shows the format error. 2016
        // stores the product and opens the order screen with type 2, and other codes show an error
        // dialog without exiting.
        Logger.debug("ComicReader", "ComicReader.processGetChapterInfoResult(request=, status=" + result
                + ") entered");
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        pendingRequests.poll();
        switch (StringUtils.toInt(result))
        {
            case 0:
                if (resultContent == null)
                {
                    Logger.error("ComicReader", "ComicReader.processGetChapterInfoResult(request=, status="
                            + result + "), CM_Utility.getSaxData return null");
                    break;
                }
                chapterInfo = ChapterDocumentManager.getInstance().parseChapterItem((ResponseData) resultContent);
                if (chapterInfo == null)
                {
                    Toast.makeText(context, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
                    break;
                }
                chapterId = chapterInfo.getChapterId();
                // After a requestChapterInfo from an offline chapter, the reply only feeds dialog
                // 1 with the new neighbours and hides the loading state.
                if (needsReload)
                {
                    needsReload = false;
                    showLoading(false);
                    showDialog(1);
                    break;
                }
                // queryFromDb may replace this server path with a finished download of the same
                // chapter and switch online off before updateUI loads it.
                filePath = chapterInfo.getPath();
                queryFromDb();
                updateUI();
                break;
            case 2016:
                productInfo = (ProductInfo) resultContent;
                if (productInfo != null)
                {
                    chargeMode = productInfo.getChargeMode();
                }
                startOrderActivity(2);
                break;
            default:
                new ErrorDialog(this).show(false);
                break;
        }
        return true;
    }
    
    void handleAutoPlayMode(ReaderButton button)
    {
        // The button state is set on before startAutoPlay because that method starts only while
        // the state is on. comfort stores "second2" (2000 ms) and slow "second4" (6000 ms), which
        // updateAutoPlaySetting applies to the view.
        Logger.info("ComicReader", "autoplayModeButtonChecked() type = " + button);
        
        switch (button)
        {
        	case comfort:
        	{
                displayView.setAutoPlayState(Boolean.valueOf(true));
        		setAutoPlaySpeed("second2");
        		updateAutoPlaySetting();
        		startAutoPlay();
        		break;
        	}
        	case slow:
        	{
                displayView.setAutoPlayState(Boolean.valueOf(true));
        		setAutoPlaySpeed("second4");
        		updateAutoPlaySetting();
        		startAutoPlay();
        		break;
        	}
        	case close:
        	{
                displayView.setAutoPlayState(Boolean.valueOf(false));
        		closeAutoPlay();
        		break;
        	}
        	default:
        	{
        		 break;
        	}
        }
    }

    private void setAutoPlaySpeed(String autoplay)
    {
        // Stores the key in AppConfig and commits it; updateAutoPlaySetting reads it back from
        // there.
        Logger.info("ComicReader", "setAutoPlaySpeed() AppConfig.getAutoPlay() = "
                + AppConfig.getAutoPlay() + ",autoPlaySpeed = " + autoplay);

        if (autoplay != AppConfig.getAutoPlay())
        {
            AppConfig.setAutoPlay(autoplay);
            AppConfig.commit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Menu key down toggles the bars and is consumed; every other event goes on to the
        // Activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            toggleChromeOnKey();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // A null view swallows every event, and the touch logic runs only while the flag logged
        // above is set. The menu panel gets the event first, and a visible loading overlay
        // swallows it.
        Logger.info("ComicReader", "dispatchTouchEvent() ismiguShow = " + ismiguShown);
        Logger.info("ComicReader", "dispatchTouchEvent() mComicview = " + comicView);
        if (comicView == null)
        {
            return true;
        }
        if (ismiguShown)
        {
            if (menuPanel != null && menuPanel.handleTouch(event, this))
            {
                return true;
            }
            if (loadingIndicator != null && loadingIndicator.isShown())
            {
                return true;
            }
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                {
                    float upX = event.getX();
                    float deltaX = upX - touchDownX;
                    float reverseDeltaX = touchDownX - upX;
                    if (!(touchDownX < 0.0F) && !(touchDownY < 0.0F))
                    {
                        // On ACTION_UP inside the tap band, the ACTION_DOWN point chooses the
                        // zone. The left 40% of the width and the top 40% of the middle column
                        // turn back, the middle column between 40% and 60% of the height toggles
                        // the bars, and the rest turns forward. Example with a 1000 by 1600 view:
                        // a down at (500, 300) turns back, (500, 800) toggles, and (500, 1200) or
                        // (800, 300) turns forward.
                        if (touchDownY > clickMinY && touchDownY < clickMaxY)
                        {
                            // 左侧区域翻上一页，右侧区域翻下一页，中间区域切换工具栏
                            if (!(touchDownX < comicView.viewWidth * 0.4)
                                    && (!(touchDownY < comicView.viewHeight * 0.4) || !(touchDownX < comicView.viewWidth * 0.6)))
                            {
                                if (!(touchDownX > comicView.viewWidth * 0.6)
                                        && (!(touchDownY > comicView.viewHeight * 0.6) || !(touchDownX > comicView.viewWidth * 0.4)))
                                {
                                    // The toggle needs the first-entry phase to be over and a
                                    // near-still tap. Both horizontal differences must stay within
                                    // 0.2 of the view height (320 px for a 1600 px view), and a
                                    // ".p2f" file toggles only at zoom level 0. Visible bars hide
                                    // only while the chapter list is closed; in every other case
                                    // the bars show and the list slide is enabled.
                                    if (!firstIn)
                                    {
                                        Logger.info("ComicReader", " dispatchTouchEvent() if (!isFirstIn)");
                                        float absReverseDeltaX = reverseDeltaX < 0.0F ? -reverseDeltaX : reverseDeltaX;
                                        if ((deltaX < 0.0F ? -deltaX : deltaX) <= comicView.viewHeight * 0.2
                                                && absReverseDeltaX <= comicView.viewHeight * 0.2
                                                && (!".p2f".equalsIgnoreCase(chargeModeType)
                                                        || comicView != null && comicView.zoomLevel == 0))
                                        {
                                            if (toolbarVisible && !pageContainer.isChapterListShown())
                                            {
                                                hideChrome();
                                                pageContainer.setSlideEnabled(false);
                                                toolbarVisible = false;
                                                clickMinY = 0.0F;
                                                clickMaxY = comicView.viewHeight;
                                            }
                                            else
                                            {
                                                pageContainer.setSlideEnabled(true);
                                                clickMinY = getResources().getDimension(R.dimen.comic_click_height);
                                                clickMaxY = comicView.viewHeight
                                                        - getResources().getDimension(R.dimen.reader_scrollbar_height);
                                                toolbarVisible = true;
                                                showChrome();
                                            }
                                        }
                                    }
                                }
                                else if (checkNetworkState())
                                {
                                    // Page turns must pass the network check, stop autoplay and
                                    // happen only with the bars hidden and a file that is not
                                    // ".p2f".
                                    autoPlayActive = false;
                                    comicView.stopAutoPlay();
                                    displayView.setAutoPlayState(Boolean.valueOf(false));
                                    if (!toolbarVisible && !".p2f".equalsIgnoreCase(chargeModeType))
                                    {
                                        nextPage();
                                    }
                                }
                            }
                            else if (checkNetworkState())
                            {
                                autoPlayActive = false;
                                comicView.stopAutoPlay();
                                displayView.setAutoPlayState(Boolean.valueOf(false));
                                if (!toolbarVisible && !".p2f".equalsIgnoreCase(chargeModeType))
                                {
                                    prevPage();
                                }
                            }
                        }
                        // Reset so that a later ACTION_UP without a fresh ACTION_DOWN is ignored.
                        touchDownY = -1.0F;
                        touchDownX = -1.0F;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key only records its down event here and is consumed; onKeyUp acts on it, and
        // backPressed ties that up event to a down seen by this Activity.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                backPressed = true;
            }
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Key-ups within 500 ms of the last accepted one go straight to super, and lastKeyTime
        // moves only on accepted ones: accepted at 1000 ms, one at 1300 passes through and one at
        // 1600 is accepted. Volume keys reapply the volume level. Arrow keys turn pages after the
        // network check (except for ".p2f") and refresh the indicator, and return false when the
        // check fails.
        boolean handled = false;
        if (event.getEventTime() - lastKeyTime < 500L)
        {
            handled = super.onKeyUp(keyCode, event);
        }
        else
        {
            lastKeyTime = event.getEventTime();
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
            {
                applyVolumeSetting();
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                if (!checkNetworkState())
                {
                    return handled;
                }
                if (!".p2f".equalsIgnoreCase(chargeModeType))
                {
                    prevPage();
                }
                updateComicControlPanelDisplayedText();
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                if (!checkNetworkState())
                {
                    return handled;
                }
                if (!".p2f".equalsIgnoreCase(chargeModeType))
                {
                    nextPage();
                }
                updateComicControlPanelDisplayedText();
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                // Back hides visible bars while the chapter list is closed; otherwise it
                // broadcasts the chapter's order number when chapterInfo exists and exits, and in
                // every case returns true.
                if (event.getAction() == KeyEvent.ACTION_UP && backPressed)
                {
                    backPressed = false;
                    if (toolbarVisible && !pageContainer.isChapterListShown())
                    {
                        hideChrome();
                        pageContainer.setSlideEnabled(false);
                        toolbarVisible = false;
                        clickMinY = 0.0F;
                        clickMaxY = comicView.viewHeight;
                    }
                    else
                    {
                        if (chapterInfo != null)
                        {
                            Intent intent = new Intent("BROADCAST_ORDER_NUM");
                            intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
                            sendBroadcast(intent);
                        }
                        exitReader();
                    }
                }
                return true;
            }
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
    
    private void toggleChromeOnKey()
    {
        // Same show and hide steps as a center tap, driven by the menu key, with no first-entry or
        // movement check.
        if (toolbarVisible && !pageContainer.isChapterListShown())
        {
            pageContainer.setSlideEnabled(false);
            hideChrome();
            toolbarVisible = false;
            clickMinY = 0.0F;
            clickMaxY = comicView.viewHeight;
        }
        else
        {
            pageContainer.setSlideEnabled(true);
            showChrome();
            clickMinY = getResources().getDimension(R.dimen.comic_click_height);
            clickMaxY = comicView.viewHeight - getResources().getDimension(R.dimen.reader_scrollbar_height);
            toolbarVisible = true;
        }
    }
    
    private void nextPage()
    {
        Logger.info("ComicReader", "nextPage() entered");
        comicView.nextPage();
    }
    
    private void prevPage()
    {
        Logger.info("ComicReader", "prevPage() entered");
        comicView.prevPage();
    }
    
    public void updateIndicator(int maxTip, int progress)
    {
        if (indicatorBar != null)
        {
            indicatorBar.setMax(progress);
            indicatorBar.setProgress(maxTip, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.info("ComicReader", "onActivityResult entered");
        // Only the result code matters: 1 and 3 exit, 2 keeps the PRODUCT_PRICE extra as
        // subscribePrice, and other codes do nothing.
        switch (resultCode)
        {
	        case 1: {
	            exitReader();
	            break;
	        }
	        case 2: {
	            if (data != null)
	            {
	                subscribePrice = data.getStringExtra("PRODUCT_PRICE");
	                Logger.info("ComicReader", "onActivityResult comicSubscribePrice=" + subscribePrice);
	            }
	            break;
	        }
	        case 3: {
	            exitReader();
	            break;
	        }
	        default:
	            break;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onEnterBackground()
    {
        // Ends the first-entry phase once setIsFirstCall(true) has run. On the first pass it marks
        // the bookmark as checked, saves progress for a valid loaded chapter and applies the bar
        // state. It then clears firstIn, after which center taps toggle the bars, onPause saves
        // progress and the options menu opens.
        if (isFirstCall)
        {
            if (firstIn)
            {
                bookmarkChecked = true;
                if (isValid && initialized)
                {
                    saveProgressAndRecord();
                }
            }
            if (firstIn && !toolbarVisible)
            {
                hideChrome();
            }
            else if (firstIn && toolbarVisible)
            {
                showChrome();
            }
            firstIn = false;
        }
    }
    
    private String getDeleteBookMarkId()
    {
        // The last bookmark whose chapter id matches, ignoring case, at currentPosition wins; with
        // no list or no match bookmarkId ends up null.
        String result;
        bookmarkId = null;
        if (bookmarks == null)
        {
            result = null;
        }
        else
        {
            for (int i = 0; i < bookmarks.size(); i++)
            {
                String bookIdTmp = ((BookmarkItem) bookmarks.get(i)).getChapterId();
                int position = ((BookmarkItem) bookmarks.get(i)).getPosition();
                if (chapterId != null 
                        && bookIdTmp != null
                        && chapterId.equalsIgnoreCase(bookIdTmp)
                        && currentPosition == position) 
                {
                    bookmarkId = ((BookmarkItem) bookmarks.get(i)).getBookmarkId();
                    Logger.info("ComicReader", "getDeleteBookMarkId() mBookMarkId="
                            + bookmarkId + ",position = " + position);
                }
            }
            result = bookmarkId;
        }
        return result;
    }
    
    public void updateAutoPlaySetting()
    {
        // "second2" and any unknown key give 2000 ms, "second4" gives 6000 ms and "second6" 10000
        // ms; a null key leaves the view's interval unchanged.
        int autoPlaySpeed = 2000;
        String autoPlay = AppConfig.getAutoPlay();

        Logger.info("ComicReader", "updateSetting() autoPlay = " + autoPlay);

        if (autoPlay != null)
        {
            if (!autoPlay.equalsIgnoreCase("second2"))
            {
                if (autoPlay.equalsIgnoreCase("second4"))
                {
                    autoPlaySpeed = 6000;
                }
                else if (autoPlay.equalsIgnoreCase("second6"))
                {
                    autoPlaySpeed = 10000;
                }
            }

            comicView.setAutoPlayInterval(autoPlaySpeed);
        }
    }
    
    public void setReadMode(int mode)
    {
        Logger.info("ComicReader", "setReadMode() mode = " + mode);
        if (comicView != null)
        {
            comicView.setReadMode(mode);
        }
    }
    
    public void applyReadMode(int mode)
    {
        // The view switches first; AppConfig is written and committed only when the mode differs
        // from the stored one.
        setReadMode(mode);
        if (mode != AppConfig.getReadMode())
        {
            AppConfig.setReadMode(mode);
            AppConfig.commit();
        }
    }
    
    protected void moveToPage(int page)
    {
        // Converts the indicator's one-based page to the view's zero-based index, so page 1 goes
        // to index 0.
        comicView.gotoPage(page - 1);
    }
    
    public void setCurrentMode(int mode)
    {
        currentMode = mode;
    }
    
    public void hideChrome()
    {
        // Also closes any open toolbar menu and sets the window's full-screen flag back on.
        toolsBar.dismissMenu();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toolsBar.titleBar.setVisibility(View.GONE);
        toolsBar.bottomBar.setVisibility(View.GONE);
        comicView.setFullScreen(true);
    }
    
    public void showChrome()
    {
        // Clears the window's full-screen flag and records in resetPage the page on which the bars
        // appeared.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        toolsBar.titleBar.setVisibility(View.VISIBLE);
        toolsBar.bottomBar.setVisibility(View.VISIBLE);
        resetPage = comicView.getCurrentPage();
        Logger.info("ComicReader", "notfullScreen() mResetPage = " + resetPage);
        comicView.setFullScreen(false);
    }
    
    protected void updateComicControlPanelDisplayedText()
    {
        Logger.debug("ComicReader", "ComicReader.updateComicControlPanelDisplayedText() entered");
        // Runs only after the view reports its pages loaded. Example: zero-based page 4 of 12
        // shows 5 of 12, and a page count of 0 is shown as 1.
        if (indicatorBar != null && comicView != null && comicView.pageLoaded)
        {
            int current = comicView.getCurrentPage() + 1;
            int total = comicView.getPageCount();
            if (total == 0)
            {
                total = 1;
            }
            if (current == 0)
            {
                current = 1;
            }
            indicatorBar.setMax(total);
            indicatorBar.setProgress(current, true);
            Logger.debug("ComicReader", "ComicReader.updateComicControlPanelDisplayedText(),total pages is "
                    + total + ", current page is " + current);
        }
    }
    
    protected void updateUI()
    {
        Logger.debug("ComicReader", "ComicReader.updateUI() entered, path=" + filePath);
        // Nothing happens without a path, so initialized stays false; otherwise the view loads the
        // path with the online flag, chapter number and format, and the indicator, flip and volume
        // settings follow.
        if (filePath != null)
        {
            comicView.load(filePath, online, chapterNum, chargeModeType);
            updateComicControlPanelDisplayedText();
            applyFlipSetting();
            applyVolumeSetting();
            initialized = true;
        }
    }
    
    protected void initializeChapter()
    {
        // Marks the chapter initialized even when updateUI had no path to load.
        updateUI();
        initialized = true;
    }
    
    public void showLoading(boolean show)
    {
        // Nothing happens when the network check fails. Showing posts message 2 when the overlay
        // is missing or not visible; hiding refreshes the indicator and posts 3 when the overlay
        // is missing or visible.
        if (checkNetworkState())
        {
            setProgressBarIndeterminateVisibility(show);
            if (show)
            {
                if ((loadingIndicator == null || loadingIndicator.getVisibility() != View.VISIBLE) && handler != null)
                {
                    handler.sendEmptyMessage(2);
                }
            }
            else
            {
                updateComicControlPanelDisplayedText();
                if ((loadingIndicator == null || loadingIndicator.getVisibility() == View.VISIBLE) && handler != null)
                {
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }
    
    /**
     * 保存阅读记录(与阅读历史及书架有关)
     */
    private void saveProgressAndRecord()
    {
        // History is written first, then the offline record; each computes progressText from the
        // current page.
        saveReadingHistory();
        saveOfflineRecord();
    }
    
    final void exitReader()
    {
        // The view keeps its pages for onPause's save; onDestroy releases it.
        // bsViewFlag is cleared before finishing.
        if (bsViewFlag)
        {
            finishReader();
        }
        else
        {
            finish();
        }
    }

    private void finishReader()
    {
        bsViewFlag = false;
        finish();
    }

    private void saveReadingHistory()
    {
        // Needs a chapter name. The saved page is zero-based, while getProgress gets it one-based.
        // A logged-in user with network also gets a server bookmark, and the local system bookmark
        // is written only for an online chapter. Resource type "1" becomes content type 2, "2"
        // becomes 6, and anything else 0.
        int position = comicView.getCurrentPage();
        int contentType = 0;
        
        getProgress((float) (comicView.getCurrentPage() + 1), (float) comicView.getPageCount());
        if (chapterId == null && chapterInfo != null)
        {
            chapterId = chapterInfo.getChapterId();
        }
        if (chapterName == null && chapterInfo != null)
        {
            chapterName = chapterInfo.getChapterName();
        }
        if (chapterName != null)
        {
            if (NetStateManager.isNetworkAvailable()
                    && LoginModel.getInstance().isLoggedIn())
            {
                requestBookmarkSave(position);
            }
            if (resourceType != null && resourceType.equalsIgnoreCase(normalResourceType))
            {
                contentType = 2;
            }
            else if (resourceType != null && resourceType.equalsIgnoreCase(magazineResourceType))
            {
                contentType = 6;
            }
            if (online)
            {
                BookDatabase.getInstance(this).saveSystemBookmark(
                    contentId, bookName, contentType, chapterId, chapterName, smallLogoUrl, bigLogoUrl,
                    position, progressText);
            }
            if (chapterList != null)
            {
            	chapterList.setChapterId(chapterId);
            }
        }
    }

    private void saveOfflineRecord()
    {
        // Written for online and offline chapters alike, with the same content type mapping and
        // progress text as saveReadingHistory.
        int position = comicView.getCurrentPage();
        int contentType = 0;
        
        getProgress((float) (comicView.getCurrentPage() + 1), (float) comicView.getPageCount());
        if (chapterId == null && chapterInfo != null)
        {
            chapterId = chapterInfo.getChapterId();
        }
        
        if (resourceType != null && resourceType.equalsIgnoreCase(normalResourceType))
        {
            contentType = 2;
        }
        else if (resourceType != null && resourceType.equalsIgnoreCase(magazineResourceType))
        {
            contentType = 6;
        }
        OfflineBookManager.getInstance(this).saveRecord(contentType, contentId, chapterId, position, progressText);
    }
    
    /**
     * 计算阅读进度百分比，保留一位小数
     */
    private String getProgress(float offset, float totalPage)
    {
        // The ratio goes through the float's string form into BigDecimal and is rounded half-even
        // to one decimal, then kept in progressText for the save methods. Example: page 5 of 12
        // gives 41.666668, stored as "41.7%"; 12.25 would become "12.2%" because a tie goes to the
        // even digit.
        Logger.info("ComicReader", "getProgress() mOffset= " + offset + ",totalPage = " + totalPage);
        String rate = String.valueOf(offset / totalPage * 100.0F);
        Logger.info("ComicReader", "getProgress() rate= " + rate);
        progressText = new BigDecimal(rate).setScale(1, BigDecimal.ROUND_HALF_EVEN).toString() + "%";
        return progressText;
    }
    
    final void showProgressDialog()
    {
        // The first call always creates the dialog; later calls create a new one only when an
        // earlier one exists and is not showing. The last flag is true while the bars are hidden.
        if (showProgressFirst || progressDialog != null && !progressDialog.isShowing())
        {
            showProgressFirst = false;
            if (!toolbarVisible)
            {
                progressDialog = LoadingDialog.createProgressDialog(this, "",
                        getString(R.string.boutique_reserve_progress_info), true, true, true);
            }
            else
            {
                progressDialog = LoadingDialog.createProgressDialog(this, "",
                        getString(R.string.boutique_reserve_progress_info), true, true, false);
            }
        }
    }
    
    private void dismissProgressDialog()
    {
        // Does nothing when no progress dialog was ever created.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
    
    /**
     * 封面图片未缓存时下载
     */
    private void downloadBigLogo()
    {
        if (bigLogoUrl != null && bigLogoUrl.startsWith("http://"))
        {
            String logoName = StorageUtil.getFileNameFromUrl(bigLogoUrl);
            if (logoName != null && !FileUtil.exists(StorageUtil.getImageCacheDir() + logoName)
                    && NetStateManager.isNetworkAvailable())
            {
                imageDownloader = new DownloadContentPresenter(this, uiHandler, DownloadType.DOWNLOAD_IMAGE_HTTP);
                Bundle bundle = new Bundle();
                bundle.putString("url", bigLogoUrl);
                imageDownloader.sendRequest(bundle);
            }
        }
    }
    
    public void openCommentPage()
    {
        // Without a network only a toast shows; otherwise CommonWebPage opens with a comment page
        // address ending in the content id.
        if (!NetStateManager.isNetworkAvailable())
        {
            Toast.makeText(context, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        }
        else
        {
            Intent intent = new Intent(context, CommonWebPage.class);
            intent.putExtra("URL", "http://wap.reader.example/cbc/l/v.jsp?vt=3&bid=" + contentId);
            startActivity(intent);
        }
    }
    
    public void showLoginForRetry()
    {
        // Starts a login whose result goes to authRetryListener; showLoginForAuth below uses
        // authLoginListener instead.
        LoginHelper.login(context, authRetryListener);
    }
    
    public void showLoginForAuth()
    {
        LoginHelper.login(context, authLoginListener);
    }
    
    /**
     * 在线阅读时检查网络，网络断开或恢复时各提示一次
     */
    public boolean checkNetworkState()
    {
        // An offline chapter always passes. Online with no network and outside mass storage mode,
        // the check returns false and warns only once; the first passing check after that shows
        // the connected toast and rearms the warning. Example: three failed checks in a row give
        // one warning toast, and the next success gives one connected toast.
        if (online)
        {
            if (!NetStateManager.isNetworkAvailable() && !AppConfig.isMassStorageMode())
            {
                if (!networkWarned)
                {
                    networkWarned = true;
                    Toast.makeText(context, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                return false;
            }
            if (networkWarned)
            {
                networkWarned = false;
                Toast.makeText(context, getString(R.string.toast_connected), Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }
}

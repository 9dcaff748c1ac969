/*
 * Shows a book's table of contents as a custom layout, with bookmark and note tabs, and pages each
 * list 20 entries at a time through a shared PageBar. loadFromIntent reads the intent extras
 * first. loadChapters then either builds the current page from the local ContentSource (offline,
 * content type "1") or sends a request through ChapterListPresenter. onDataResponse sorts replies
 * by request type, rebuilds the ChapterBlock views and updates the page bar. The methods share
 * pageMode, the per-tab page indexes, the saved pages used to roll back after a failure, and the
 * static pendingRequests queue, whose "<contentId>_<page>" keys let onDataResponse drop stale
 * chapter replies. contentType must be set before updateView or buildBlocks run, because both
 * dereference it. release must pair with the receiver registration done in every constructor.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.recentlyread.ChapterListLoader;
import com.obletec.bplusc.reader.recentlyread.RecentReadManager;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.content.ContentSource;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.DeleteUserNotesPresenter;
import com.obletec.bplusc.presenter.cache.ChapterListCache;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.model.AbstractInfo;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterGroupHolder;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.ui.block.BookChapterListBlock;
import com.obletec.bplusc.reader.ui.block.ChapterBlock;
import com.obletec.bplusc.view.BaseSearchView;
import com.obletec.bplusc.app.LoadingDialog;
import com.norsavio.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * The context passed in is cast to Activity for window metrics and intent extras, and onKeyUp also
 * casts it to ChapterListHost, so the view can only be hosted by an activity that is both.
 */
public class ChapterListView extends LinearLayout {
    /**
     * Static, so one value is shared by every instance. readIntentExtras overwrites it from the
     * CHARGEMODE extra each time an intent is loaded.
     */
    public static String chargeMode;

    /**
     * Keeps addNoteFooter from adding the footer view to booknoteList more than once, however many
     * times updateView runs in note mode with several pages.
     */
    private boolean footerAdded;

    // keys of outstanding chapter list requests, "<contentId>_<page>"
    static LinkedList pendingRequests = new LinkedList();

    /**
     * Values that pageMode can hold. updateView, updatePageBarButtons, onDataResponse and
     * setNightMode each branch on them, and a new view starts in chapter mode.
     */
    static int MODE_CHAPTERS = 0;

    static int MODE_BOOKMARKS = 1;

    static int MODE_NOTES = 2;

    public static int TAB_CHAPTERS = 0;

    public static int TAB_NOTES = 1;
    
    RecentReadManager bookmarkStore;
    ChapterListLoader noteStore;
    ArrayList bookmarkItems;
    ArrayList noteItems;
    private com.obletec.bplusc.reader.adapter.BookmarkAdapter bookmarkAdapter;
    private com.obletec.bplusc.reader.adapter.NoteAdapter noteAdapter;
    private com.obletec.bplusc.presenter.model.BookInfo bookInfo = null;
    /**
     * Taken from noteStore after each successful note list reply for type "1", and lowered by one
     * after each successful delete reply.
     */
    int totalNoteCount;
    /**
     * The chapter groups for the page now shown, built locally by buildChapterList or parsed from
     * a type 67 reply. updateView reads its total count and buildBlocks reads its groups and
     * abstract.
     */
    private ChapterGroupHolder chapterListRsp;

    private Dialog progressDialog;

    private DisplayMetrics displayMetrics;

    private ChapterListPresenter chapterPresenter;

    private LayoutInflater layoutInflater;

    private IntentFilter intentFilter;

    String contentType;

    LinearLayout bookMainLayout;

    LinearLayout bookmarkLayout;

    LinearLayout booknoteLayout;

    ScrollView mainScrollView;

    private RelativeLayout rootLayout;

    private Button storeButton;

    TextView chapterListTab;

    TextView bookmarkTab;

    TextView booknoteTab;

    private Button abstractButton;

    TextView chapterListBottom;

    TextView notesBottom;

    private ImageView bookmarkFlag;

    private Bitmap bookmarkBitmap;

    private ImageView booknoteFlag;

    private Bitmap booknoteBitmap;

    private BlockListView bookmarkList;

    private BlockListView booknoteList;

    private RelativeLayout titleBarLayout;

    com.obletec.bplusc.reader.adapter.PageBar pageBar;

    /**
     * The chapter and note page indexes are 1-based. readIntentExtras derives the chapter page
     * from the order number and resets the note page to 1.
     */
    int chapterPageIndex = 1;

    int notePageIndex = 1;

    /**
     * The last page that loaded successfully. onDataResponse restores the current index and the
     * page bar to it when a later request fails, so the bar never points at a page that was not
     * loaded.
     */
    int savedChapterPage;

    int savedNotePage;

    /**
     * totalPageNum is the page count for the current mode. lastTotalPages keeps the chapter count
     * worked out on the first successful load, and later chapter pages reuse it.
     */
    int totalPageNum = 1;
    private int lastTotalPages = 1;

    private int reloadFlag = 0;

    int pageMode = MODE_CHAPTERS;

    /**
     * The start value sent with the chapter request: -1 for page 1, otherwise the 1-based index of
     * the first chapter on the page. It is also passed to every pageBar.setPage call.
     */
    int startIndex = 1;

    String contentId;

    private String bookName;

    Context context;

    private String pageToken;

    private String fascicleId;

    private String bigLogoUrl;

    private String pageId;

    private String blockId;

    private boolean nightMode = false;

    private boolean backKeyPressed = false;

    private ChapterBlock chapterBlock = null;

    private BookChapterListBlock abstractBlock = null;

    /**
     * Defaults to true here, but readIntentExtras replaces it with the "isonline" extra, which
     * defaults to false.
     */
    boolean isOnline = true;

    private boolean downloadFlag = false;

    /**
     * Stays true until the first chapter reply is shown. While it is true, updateView works out
     * the page count from the reply and request errors show a toast instead of rolling back the
     * page.
     */
    private boolean firstLoad = true;

    private boolean comeFromOffline = false;

    boolean needsRefresh = false;

    /**
     * Set when a chapter request is sent and cleared at the start of onDataResponse, whichever
     * reply arrives.
     */
    boolean requestPending = false;

    /**
     * chapterBlocksList holds only ChapterBlock instances, for releasing them and updating the
     * current chapter. allBlocksList is the display order used by layoutBlocks, and may also hold
     * the abstract block.
     */
    private ArrayList chapterBlocksList = new ArrayList();

    private ArrayList allBlocksList = new ArrayList();

    private String chapterId;

    /**
     * Local chapter source, used only on the offline path for content type "1". resetState closes
     * it.
     */
    private ContentSource chapterListCallback = null;

    /**
     * When false, requestChapterList shows neither the progress dialog nor the no-network toast.
     */
    boolean showDialogs = false;

    /**
     * Passed to ChapterListPresenter in initViews, so the presenter reports through this handler
     * bound to the view.
     */
    Handler handler = new ChapterListHandler(this);

    /**
     * Registered in every constructor and unregistered only in release.
     */
    private BroadcastReceiver actionReceiver = new ChapterListReceiver(this);

    DeleteUserNotesPresenter notePresenter;

    private View.OnClickListener storeClickListener = new ReaderBackClickListener(
        this
    );

    private View.OnClickListener chapterListClickListener = new ChapterTabClickListener(
        this
    );

    private View.OnClickListener bookmarkClickListener = new RecentTabClickListener(
        this
    );

    private View.OnClickListener booknoteClickListener = new PageTabClickListener(
        this
    );

    private View.OnClickListener abstractClickListener = new RefreshClickListener(
        this
    );

    private AdapterView.OnItemLongClickListener noteLongClickListener = new NoteLongClickListener(
        this
    );

    com.obletec.bplusc.reader.widget.PageChangeListener pageChangeListener = new ChapterPageChangeListener(
        this
    );

    private AdapterView.OnItemClickListener bookmarkItemClickListener = new BookmarkItemClickListener(
        this
    );

    private AdapterView.OnItemClickListener noteItemClickListener = new NoteItemClickListener(
        this
    );

    /**
     * Every constructor inflates and wires the views before registering the broadcast receiver.
     */
    public ChapterListView(Context context) {
        super(context);
        this.context = context;
        initViews();
        registerActionReceiver();
    }

    public ChapterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        registerActionReceiver();
    }

    public ChapterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        registerActionReceiver();
    }

    /**
     * The bitmap is detached from the ImageView before it is recycled, so the view never draws a
     * recycled bitmap. Setting the field to null makes the next placeholder call decode a fresh
     * image.
     */
    final void clearBooknoteFlag() {
        booknoteFlag.setImageBitmap(null);
        if (booknoteBitmap != null && !booknoteBitmap.isRecycled()) {
            booknoteBitmap.recycle();
            booknoteBitmap = null;
        }
        booknoteFlag.setVisibility(View.GONE);
    }

    /**
     * Builds one page of chapter groups from the local source. getChapters must return exactly two
     * elements: a list of ChapterRecord and the total chapter count as an Integer. Any other shape
     * returns null. Consecutive records with the same volumeId (ignoring case) share a group, and
     * each group is named after the volumeName of its last record. For example, volumes A, A, B
     * give an A group with two chapters and a B group with one. Any exception, including a null
     * source, is printed and also gives null.
     */
    private ChapterGroupHolder buildChapterList(int start, int count) {
        try {
            Vector result = chapterListCallback.getChapters(start, count);
            if ((result != null) && (result.size() == 2)) {
                ChapterGroupHolder ChapterGroupHolder = new ChapterGroupHolder();
                ChapterGroupHolder.setTotalCount(((Integer) result.elementAt(1)).intValue());
                List chapters = (List) result.elementAt(0);
                int size = chapters.size();
                ChapterGroup ChapterGroup = new ChapterGroup();
                String title = null;
                for (int index = 0; index < size; index++) {
                    ChapterItem chapter = new ChapterItem();
                    chapter.setChapterId(
                        ((com.obletec.bplusc.bookdata.record.ChapterRecord) chapters
                            .get(index)).chapterId
                    );
                    chapter.setChapterName(
                        ((com.obletec.bplusc.bookdata.record.ChapterRecord) chapters
                            .get(index)).chapterName
                    );
                    // Every chapter built from local data gets status 100.
                    chapter.setStatus(100);

                    // The first record seeds the running volume id, so index 0 never closes a
                    // group. The index - 1 lookup below therefore always reads an earlier record.
                    if (title == null) {
                        title = ((com.obletec.bplusc.bookdata.record.ChapterRecord) chapters
                            .get(index)).volumeId;
                    }
                    // When the volume id changes, the group built so far is named from the
                    // previous record and stored, and a new group starts for this chapter.
                    if (!((com.obletec.bplusc.bookdata.record.ChapterRecord) chapters
                        .get(index)).volumeId.equalsIgnoreCase(title)) {
                        title = ((com.obletec.bplusc.bookdata.record.ChapterRecord) chapters
                            .get(index)).volumeId;
                        ChapterGroup.setName(
                            ((com.obletec.bplusc.bookdata.record.ChapterRecord) chapters
                                .get(index - 1)).volumeName
                        );
                        ChapterGroupHolder.addGroup(ChapterGroup);
                        ChapterGroup = new ChapterGroup();
                    }
                    ChapterGroup.addChapter(chapter);
                }
                // Closes the last open group. With an empty chapter list, get(size - 1) throws,
                // and the catch below turns that into a null result.
                ChapterGroup.setName(
                    ((com.obletec.bplusc.bookdata.record.ChapterRecord) chapters
                        .get(size - 1)).volumeName
                );
                ChapterGroupHolder.addGroup(ChapterGroup);
                return ChapterGroupHolder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int parseIntValue(String theValue) {
        return Integer.parseInt(theValue);
    }

    /**
     * requestType 1 to 3 selects one of three confirmation messages, and any other value leaves
     * the dialog text empty. Only the positive button gets the noteId, through
     * NetworkCheckDialogListener.
     */
    void showDeleteNoteDialog(
        int requestType,
        String contentId,
        String noteId
    ) {
        String message = "";
        switch (requestType) {
        case 1:
            message = context.getString(R.string.note_manager_delete_alert1);
            break;
        case 2:
            message = context.getString(R.string.note_manager_delete_alert2);
            break;
        case 3:
            message = context.getString(R.string.note_manager_delete_alert3);
            break;
        default:
            break;
        }
        View layout = LayoutInflater.from(context).inflate(
            R.layout.alert_dialog_no_title,
            null
        );
        TextView text = (TextView) layout.findViewById(R.id.alert_text);
        text.setText(message);
        new AlertDialog.Builder(context)
            .setView(layout)
            .setPositiveButton(
                R.string.bookstore_reserve_confirm,
                new NetworkCheckDialogListener(this, noteId)
            )
            .setNegativeButton(
                R.string.bookstore_reserve_cancel,
                new EmptyDialogClickListener(this)
            )
            .show();
    }

    /**
     * Intent extras take priority over the view's fields: CONTENTNAME falls back to bookName when
     * missing, while the author and charge mode come straight from the intent. The local
     * chargeMode hides the static field of the same name.
     */
    private void fillChapterBlock(ChapterBlock block) {
        String contentNameTag = ((Activity) context).getIntent()
            .getStringExtra("CONTENTNAME");
        String contentName = (contentNameTag == null) ? bookName
            : contentNameTag;
        String authorName = ((Activity) context).getIntent().getStringExtra(
            "AUTHORNAME"
        );
        String chargeMode = ((Activity) context).getIntent().getStringExtra(
            "CHARGEMODE"
        );
        block.setBookInfo(contentName, authorName, bigLogoUrl, chargeMode);
    }

    /**
     * Gives the abstract block the same name, author, logo and charge mode values as
     * fillChapterBlock. The intro argument is not read.
     */
    private void fillAbstractBlock(BookChapterListBlock block, String intro) {
        String contentNameTag = ((Activity) context).getIntent()
            .getStringExtra("CONTENTNAME");
        String contentName = (contentNameTag == null) ? bookName
            : contentNameTag;
        String authorName = ((Activity) context).getIntent().getStringExtra(
            "AUTHORNAME"
        );
        String chargeMode = ((Activity) context).getIntent().getStringExtra(
            "CHARGEMODE"
        );
        block.setBookInfo(contentName, authorName, bigLogoUrl, chargeMode);
    }

    /**
     * The bundle carries the view's own contentId field alongside the given type and noteId. The
     * progress dialog is shown and the request sent only when a notePresenter is set, and the log
     * line is written either way.
     */
    final void sendDeleteNoteRequest(
        int requestType,
        String contentId,
        String noteId
    ) {
        // request delete note
        Bundle params = new Bundle();
        params.putInt("type", requestType);
        params.putString("contentId", this.contentId);
        params.putString("noteId", noteId);
        if (notePresenter != null) {
            showProgress();
            notePresenter.sendRequest(params);
        }
        Logger.info("dbg", "sendGetDeleteUserNoteRequest");
    }

    /**
     * Listens for two app-defined actions on the host context. The filter is kept in a field until
     * resetState clears it.
     */
    private void registerActionReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("READER_PAGE_listenlistencpxy");
        intentFilter.addAction("CHAPTER_LIST_PAGE_listenlistencpxy");
        context.registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * Order matters: the layout must be inflated before any findViewById, and
     * hideNoteTabsIfNotReader needs the note tab, list and flag already looked up. The page bar is
     * built here with the page change listener and attached to the root layout below.
     */
    private void initViews() {
        layoutInflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chapterPresenter = new ChapterListPresenter(context, handler);

        layoutInflater.inflate(R.layout.book_chapterlist_and_mark, this);
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
            .getMetrics(displayMetrics);

        storeButton = (Button) findViewById(R.id.title_online_book_store_btn);
        storeButton.setOnClickListener(storeClickListener);

        chapterListTab = (TextView) findViewById(R.id.read_chapter_list);
        chapterListTab.setOnClickListener(chapterListClickListener);

        bookmarkTab = (TextView) findViewById(R.id.bookmark);
        bookmarkTab.setOnClickListener(bookmarkClickListener);

        booknoteTab = (TextView) findViewById(R.id.booknote);
        booknoteTab.setOnClickListener(booknoteClickListener);

        abstractButton = (Button) findViewById(R.id.abstract_button);
        abstractButton.setOnClickListener(abstractClickListener);
        rootLayout = (RelativeLayout) findViewById(R.id.new_book_main_page);
        rootLayout.setBackgroundColor(0xfff3f3f3);

        bookMainLayout = (LinearLayout) findViewById(R.id.book_main_page_layout);
        bookmarkLayout = (LinearLayout) findViewById(R.id.bookmark_layout);
        booknoteLayout = (LinearLayout) findViewById(R.id.booknote_layout);

        bookmarkList = (BlockListView) findViewById(R.id.bookmark_list);
        // Both lists start with the day-mode divider colour. setNightMode swaps it later.
        bookmarkList.setDivider(new ColorDrawable(0xffdadada));
        bookmarkList.setDividerHeight(1);
        bookmarkList.setFocusable(false);
        bookmarkList.setVerticalScrollBarEnabled(false);
        bookmarkList.setOnItemClickListener(bookmarkItemClickListener);

        booknoteList = (BlockListView) findViewById(R.id.booknote_list);
        booknoteList.setDivider(new ColorDrawable(0xffdadada));
        booknoteList.setDividerHeight(1);
        booknoteList.setFocusable(false);
        booknoteList.setVerticalScrollBarEnabled(false);
        booknoteList.setOnItemClickListener(noteItemClickListener);
        booknoteList.setOnItemLongClickListener(noteLongClickListener);

        mainScrollView = (ScrollView) findViewById(R.id.book_main_page_scrollview);

        pageBar = new com.obletec.bplusc.reader.adapter.PageBar(context, pageChangeListener);
        chapterListBottom = (TextView) findViewById(R.id.book_chapterlist_page_bottom);
        notesBottom = (TextView) findViewById(R.id.book_notes_page_bottom);
        bookmarkFlag = (ImageView) findViewById(R.id.bookmark_flag);
        // Until a placeholder is shown, both flag images take the root layout's parameters. The
        // show methods replace them with full-size, centred parameters.
        bookmarkFlag.setLayoutParams(rootLayout.getLayoutParams());

        booknoteFlag = (ImageView) findViewById(R.id.booknote_flag);
        booknoteFlag.setLayoutParams(rootLayout.getLayoutParams());

        hideNoteTabsIfNotReader();

        // add the footer
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            pageBar.getLayoutParams()
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(pageBar, params);

        // Orientation code 2 means landscape and 1 means every other orientation, the same mapping
        // as updateBarOrientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageBar.setScreenOrientation(2);
        } else {
            pageBar.setScreenOrientation(1);
        }
        // Starts invisible. updateView shows the bar only once there is more than one page.
        pageBar.setVisibility(View.INVISIBLE);
        pageBar.setScreenInfo(displayMetrics.widthPixels, displayMetrics.density);
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
    }

    /**
     * The note tab, list and placeholder are hidden only when the host is neither a BookReader nor
     * a LocalBookReader.
     */
    private void hideNoteTabsIfNotReader() {
        if (! (context instanceof BookReader)
            && ! (context instanceof LocalBookReader)) {
            booknoteTab.setVisibility(View.GONE);
            booknoteList.setVisibility(View.GONE);
            clearBooknoteFlag();
        }
    }

    /**
     * Offline with content type "1", the page is built from the local source at offset (page - 1)
     * * 20. For example, page 3 reads 20 chapters from offset 40. Every other case goes to the
     * network. The local path does not touch firstLoad, savedChapterPage or pendingRequests.
     */
    final void loadChapters() {
        if (!isOnline
            && "1".equalsIgnoreCase(contentType)) {
            /** Load local chapterlist on offline mode */
            chapterListRsp = buildChapterList(
                (chapterPageIndex - 1) * 20,
                20
            );
            if (chapterListRsp == null) {
                Logger.info("ChapterListView", "local mChapterListRsp is null");
            } else {
                updateView();
                buildBlocks();
                layoutBlocks();
                setChapterId(chapterId);
            }
        } else {
            requestChapterList();
        }
    }

    /**
     * Rebuilds the block views from chapterListRsp. For content type "3" nothing is built and the
     * page bar buttons are left alone. Screen width and height come from the display as floats and
     * are passed to every block.
     */
    private void buildBlocks() {
        if (null != allBlocksList) {
            allBlocksList.clear();
        }

        float screenWidth = ((Activity) context).getWindowManager()
            .getDefaultDisplay().getWidth();
        float height = ((Activity) context).getWindowManager().getDefaultDisplay()
            .getHeight();
        if (contentType.equals("3")) {
        } else {
            if (null != chapterListRsp) {
                AbstractInfo abstractInfo = chapterListRsp.getAbstractInfo();
                if (abstractInfo != null) {
                    // Types "2" and "5" pass true as the sixth constructor argument and have their
                    // book info filled. Other types pass false and are not filled. The abstract
                    // block is not put in allBlocksList here; layoutBlocks decides where it goes.
                    if (contentType.equals("2")
                        || contentType.equals("5")) {
                        abstractBlock = new BookChapterListBlock(
                            context,
                            context
                                .getString(R.string.abstract_updatelatest),
                            bookName,
                            contentId,
                            abstractInfo,
                            true,
                            downloadFlag,
                            contentType,
                            bigLogoUrl,
                            pageId, blockId, height, screenWidth,
                            "CHAPTER_LIST_VIEW", false);
                        abstractBlock.showInChapterList = true;
                        fillAbstractBlock(abstractBlock, abstractInfo.intro);
                    } else {
                        abstractBlock = new BookChapterListBlock(
                            context,
                            context
                                .getString(R.string.abstract_updatelatest),
                            bookName, contentId, abstractInfo,
                            false, downloadFlag, contentType,
                            bigLogoUrl, pageId, blockId, height,
                            screenWidth, "CHAPTER_LIST_VIEW", false);
                        abstractBlock.showInChapterList = true;
                    }
                }

                // One ChapterBlock is made per group, in group order. A group with no name is
                // titled with the abstract_contentlist string.
                if (null != chapterBlocksList) {
                    chapterBlocksList.clear();
                }
                ArrayList listGroup = chapterListRsp.getGroups();
                if (listGroup != null) {
                    int groupSize = listGroup.size();

                    for (int i = 0; i < groupSize; i++) {
                        String listGroupName = ((ChapterGroup) listGroup
                            .get(i)).getName();
                        if (listGroupName == null) {
                            listGroupName = context
                                .getString(R.string.abstract_contentlist);
                        }

                        if (contentType.equals("2")
                            || contentType.equals("5")) {
                            chapterBlock = new ChapterBlock(
                                context,
                                bookName,
                                listGroupName,
                                ((ChapterGroup) listGroup.get(i))
                                    .getChapters(), contentId, false,
                                isOnline, true, downloadFlag,
                                contentType, bigLogoUrl,
                                comeFromOffline, pageId,
                                blockId, height, screenWidth, false, "CHAPTER_LIST_VIEW");
                            chapterBlock.showInChapterList = true;
                            fillChapterBlock(chapterBlock);
                        } else {
                            chapterBlock = new ChapterBlock(
                                context,
                                bookName,
                                listGroupName,
                                ((ChapterGroup) listGroup.get(i))
                                    .getChapters(), contentId, false,
                                isOnline, false,
                                downloadFlag, contentType,
                                bigLogoUrl, comeFromOffline,
                                pageId, blockId, height,
                                screenWidth, false, "CHAPTER_LIST_VIEW");
                            chapterBlock.showInChapterList = true;
                            fillChapterBlock(chapterBlock);

                        }

                        // A 240 by 400 pixel display gets 30 pixels added to each block's title
                        // height, and every other display gets 5.
                        DisplayMetrics dm = new DisplayMetrics();
                        ((Activity) context).getWindowManager()
                            .getDefaultDisplay().getMetrics(dm);
                        if (dm.heightPixels == 400 && dm.widthPixels == 240) {
                            int height_add = 30;
                            chapterBlock.titleLayout.getLayoutParams().height += height_add;
                        } else {
                            int height_add = 5;
                            chapterBlock.titleLayout.getLayoutParams().height += height_add;
                        }

                        chapterBlock.setFascicleId(fascicleId);

                        // Each block goes into both lists: chapterBlocksList for per-chapter
                        // updates and release, and allBlocksList for layout order.
                        if (null != chapterBlocksList) {
                            chapterBlocksList.add(chapterBlock);
                        }

                        if (null != allBlocksList) {
                            allBlocksList.add(chapterBlock);
                        }
                    }
                }
            }
            // Runs after the rebuild so the previous and next buttons match the chapter page now
            // held.
            updatePageBarButtons();
        }
    }

    /**
     * Redraws bookMainLayout from allBlocksList. The abstract block is removed first and put back
     * at index 0 only while the page bar reports tab 1, so repeated calls never add it twice. Null
     * entries are skipped, and every other entry must be a BaseSearchView.
     */
    private void layoutBlocks() {
        bookMainLayout.removeAllViews();
        if (null != abstractBlock) {
            allBlocksList.remove(abstractBlock);

            if (pageBar.getCurrentTab() == 1) {
                allBlocksList.add(0, abstractBlock);
            }
        }
        if (null != allBlocksList) {
            int allBlocksSize = allBlocksList.size();
            for (int i = 0; i < allBlocksSize; i++) {
                if (null != allBlocksList.get(i)) {
                    bookMainLayout.addView(((BaseSearchView) allBlocksList.get(i)).getView());
                }
            }
        }

    }

    /**
     * Sends the page bar the current orientation code: 2 for landscape, 1 otherwise. It runs on
     * configuration changes and from updateView.
     */
    private void updateBarOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (totalPageNum > 1) {
            }
            if (pageBar != null) {
                pageBar.setScreenOrientation(2);
            }
        } else {
            if (totalPageNum > 1) {
            }
            if (pageBar != null) {
                pageBar.setScreenOrientation(1);
            }
        }
    }

    /**
     * Works out the page count for the current mode by rounding up. For example, 45 items give 45
     * / 20 = 2 with remainder 5, so 3 pages. In chapter mode the count comes from the reply only
     * on the first load and lastTotalPages is reused after that. The page bar is shown only for
     * more than one page. Content type "3" returns before any of this.
     */
    final void updateView() {
        if (contentType.equalsIgnoreCase("3")) { // period magazine
            Logger.debug(
                "ChapterListView",
                "BookChapterList.updateView() exiting with doing nothing on magazine content"
            );
            return;
        } else {
            if (pageMode == MODE_CHAPTERS) {
                // The count is taken from the reply only while firstLoad is true and a reply
                // exists. Otherwise the remembered count is used, which is why onDataResponse
                // clears firstLoad only after this call.
                if (firstLoad && chapterListRsp != null) {
                    totalPageNum = chapterListRsp.getTotalCount()
                        / 20;
                    if (chapterListRsp.getTotalCount()
                        % 20 != 0) {
                        totalPageNum++;
                    }
                    lastTotalPages = totalPageNum;
                } else {
                    totalPageNum = lastTotalPages;
                }
                pageBar.setTotalPageNum(totalPageNum);
                pageBar.setPage(
                    startIndex,
                    20,
                    chapterPageIndex
                );
            } else if (pageMode == MODE_BOOKMARKS) {
                // A missing store gives 0 pages for bookmarks and notes, so the bar is hidden. In
                // bookmark mode the bar's total and page are not pushed here.
                if (bookmarkStore != null) {
                    totalPageNum = bookmarkStore.getTotalCount()
                        / 20;
                    if (bookmarkStore.getTotalCount()
                        % 20 != 0) {
                        totalPageNum++;
                    }
                } else {
                    totalPageNum = 0;
                }
            } else if (pageMode == MODE_NOTES) {
                if (noteStore != null) {
                    totalPageNum = noteStore.getTotalCount()
                        / 20;
                    if (noteStore.getTotalCount()
                        % 20 != 0) {
                        totalPageNum++;
                    }
                } else {
                    totalPageNum = 0;
                }
                pageBar.setTotalPageNum(totalPageNum);
                pageBar.setPage(
                    startIndex,
                    20,
                    notePageIndex
                );
            }
            Logger.debug(
                "dbg",
                "chpaterlistView...793..mTotalPageNum="
                    + totalPageNum
                    + ", start="
                    + startIndex
                    + ", mChapterListCurrPageIndex="
                    + chapterPageIndex
                    + ", mNoteListCurrPageIndex=" + notePageIndex
            );
            // In note mode with several pages, the bottom spacer is shown and a one-time footer is
            // added to the note list. In every other mode the chapter bottom spacer follows the
            // bar's visibility.
            if (totalPageNum > 1) {
                pageBar.setVisibility(View.VISIBLE);
                if (pageMode == MODE_NOTES) {
                    notesBottom.setVisibility(View.VISIBLE);
                    addNoteFooter();
                } else {
                    chapterListBottom.setVisibility(View.VISIBLE);
                }
                updateBarOrientation();
            } else {
                pageBar.setVisibility(View.GONE);
                updateBarOrientation();
                if (pageMode == MODE_NOTES) {
                    notesBottom.setVisibility(View.GONE);
                } else {
                    chapterListBottom.setVisibility(View.GONE);
                }
            }
            updatePageBarButtons();
        }
    }

    /**
     * Adds the inflated footer to the note list only once for the life of the view.
     */
    private void addNoteFooter() {
        if (!footerAdded) {
            LinearLayout footerView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.book_chapterlist_and_mark_item_height, null);
            booknoteList.addFooterView(footerView);
            footerAdded = true;
        }
    }

    /**
     * At most one dialog is ever held: when one is already showing, it is dismissed and a new one
     * is created. A failed dismiss is only logged, and the field is then overwritten with the new
     * dialog.
     */
    final void showProgress() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = LoadingDialog.createProgressDialog(
                context,
                "",
                context
                    .getString(R.string.boutique_reserve_progress_info),
                true,
                true,
                false
                );
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (IllegalArgumentException e) {
                    Logger.info("ChapterListView",
                        "IllegalArgumentException" + e.toString());
                }
            }
            progressDialog = LoadingDialog.createProgressDialog(
                context,
                "",
                context
                    .getString(R.string.boutique_reserve_progress_info),
                true,
                true,
                false
                );
        }
    }

    /**
     * Does nothing when no dialog is held. The field is cleared only after a dismiss that does not
     * throw.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (IllegalArgumentException e) {
                Logger.info("ChapterListView",
                    "IllegalArgumentException" + e.toString());
            }
        }
    }

    /**
     * The first argument is false on page 1 or earlier and the second is false on the last page.
     * Page 1 is checked first, so a single page gives (false, true). For example, page 3 of 3
     * gives (true, false) and page 2 of 3 gives (true, true). Bookmark mode leaves the buttons as
     * they are.
     */
    final void updatePageBarButtons() {
        if (pageBar != null) {
            if (pageMode == MODE_CHAPTERS) {
                if (chapterPageIndex <= 1) {
                    pageBar.setButtonsEnabled(false, true);
                } else if (chapterPageIndex == totalPageNum) {
                    pageBar.setButtonsEnabled(true, false);
                } else {
                    pageBar.setButtonsEnabled(true, true);
                }
            } else if (pageMode == MODE_NOTES) {
                if (notePageIndex <= 1) {
                    pageBar.setButtonsEnabled(false, true);
                } else if (notePageIndex == totalPageNum) {
                    pageBar.setButtonsEnabled(true, false);
                } else {
                    pageBar.setButtonsEnabled(true, true);
                }
            }
        }
    }

    /**
     * With no network, any progress dialog is dismissed and the toast appears only when
     * showDialogs is set. Otherwise the start index is -1 for page 1, or (page - 1) * 20 + 1 for
     * later pages. For example, page 3 starts at 41. The queued key "<contentId>_<page>" is what
     * onDataResponse later checks the reply against.
     */
    final void requestChapterList() {
        if (!NetStateManager.isNetworkAvailable()) {
            dismissProgress();
            if (showDialogs) {
                Toast
                    .makeText(
                        context,
                        ErrorMessages
                            .getMessage("-2"),
                        Toast.LENGTH_SHORT
                        ).show();
            }
        } else {
            if (showDialogs) {
                showProgress();
            }
            if (chapterPageIndex < 2) {
                startIndex = -1;
                sendChapterRequest();
                pendingRequests.add(contentId + "_1");
            } else {
                startIndex = (chapterPageIndex - 1)
                    * 20 + 1;
                sendChapterRequest();
                pendingRequests.add(contentId + "_" + chapterPageIndex);
            }
        }
    }

    /**
     * The count is always 20, matching the page size used in updateView and the start index
     * formula. requestPending stays true until onDataResponse runs.
     */
    private void sendChapterRequest() {
        Bundle params = new Bundle();
        params.putString("contentId", contentId);
        params.putInt("start", startIndex);
        params.putInt("count", 20);
        chapterPresenter.sendRequest(params);
        requestPending = true;
    }

    /**
     * Passes LoginHelper.login a LoadChapterListTask bound to this view. The delete-success and
     * online-refresh paths both go through here.
     */
    final void ensureLogin() {
        LoginHelper.login(context, new LoadChapterListTask(this));
    }

    /**
     * Decodes a bitmap only when none is held or the held one was recycled, choosing the night or
     * day image from nightMode. Once decoded, the image stays until clearBookmarkFlag runs, so a
     * mode switch must clear it first. Decode failures are printed and leave the flag hidden.
     */
    final void showBookmarkPlaceholder() {
        if (bookmarkBitmap == null || bookmarkBitmap.isRecycled()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try {
                if (nightMode) {
                    bookmarkBitmap = BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.night_nobookmark
                        );
                } else {
                    bookmarkBitmap = BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.nobookmark
                        );

                }
                Logger.debug("here", "here");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag fills its parent and is centred while it shows the placeholder.
        if (bookmarkBitmap != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
                );
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bookmarkFlag.setLayoutParams(params);
            bookmarkFlag.setImageBitmap(bookmarkBitmap);
            bookmarkFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same order as clearBooknoteFlag: detach first, then recycle, then drop the reference so the
     * next show decodes again.
     */
    final void clearBookmarkFlag() {
        bookmarkFlag.setImageBitmap(null);
        if (bookmarkBitmap != null && !bookmarkBitmap.isRecycled()) {
            bookmarkBitmap.recycle();
            bookmarkBitmap = null;
        }
        bookmarkFlag.setVisibility(View.GONE);
    }

    /**
     * Same pattern as showBookmarkPlaceholder for the note tab: decode the night or day image
     * once, then show it full size and centred.
     */
    private void showBooknotePlaceholder() {
        if (booknoteBitmap == null || booknoteBitmap.isRecycled()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            try {
                if (nightMode) {
                    booknoteBitmap = BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.night_nobooknote,
                        opts
                        );
                } else {
                    booknoteBitmap = BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.nobooknote,
                        opts
                        );

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (booknoteBitmap != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
                );
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            booknoteFlag.setLayoutParams(params);
            booknoteFlag.setImageBitmap(booknoteBitmap);
            booknoteFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregisters the receiver registered in the constructor. Android throws
     * IllegalArgumentException when a receiver is unregistered twice, so this must run only once.
     * Clearing pendingRequests also drops keys queued by any other instance, because the queue is
     * static. Each chapter block is released before the lists are dropped.
     */
    public void release() {
        context.unregisterReceiver(actionReceiver);
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
        if (chapterBlocksList != null) {
            Iterator blockIter = chapterBlocksList.iterator();
            while (blockIter.hasNext()) {
                ChapterBlock block = (ChapterBlock) blockIter.next();
                block.release();
            }
            chapterBlocksList.clear();
            chapterBlocksList = null;
        }
        if (allBlocksList != null) {
            allBlocksList.clear();
            allBlocksList = null;
        }
        if (bookmarkItems != null) {
            bookmarkItems.clear();
            bookmarkItems = null;
        }
    }

    public void onPageIndex(int pageIndex) {
    }

    /**
     * readIntentExtras runs first so the page bar gets this intent's content type and online flag.
     * savedChapterPage is reset to 1, so a failed first chapter request rolls back to page 1. A
     * null intent updates the bar with the previous values but loads nothing.
     */
    public void loadFromIntent(Intent intent) {
        boolean loaded = readIntentExtras(intent);
        pageBar.setContentType(contentType);
        pageBar.setOnline(isOnline);
        reloadFlag = 1;
        savedChapterPage = 1;
        if (loaded) {
            loadChapters();
        }
    }

    /**
     * Must be set before loadChapters runs offline for type "1". Without it, buildChapterList
     * fails inside its catch and nothing is shown.
     */
    public void setChapterListCallback(ContentSource chapterListCallback) {
        this.chapterListCallback = chapterListCallback;
    }

    /**
     * Stores the id and gives it to every block now built. Both load paths call this after
     * rebuilding so the new blocks can mark the current chapter.
     */
    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
        if (chapterBlocksList != null) {
            Iterator blockIter = chapterBlocksList.iterator();
            while (blockIter.hasNext()) {
                ChapterBlock block = (ChapterBlock) blockIter.next();
                block.setCurrentChapterId(this.chapterId);
            }
        }
    }

    /**
     * Applies only when the given id equals the current contentId, ignoring case. Author, charge
     * mode and price go into a BookInfo made on first use. A null logo URL keeps the current
     * bigLogoUrl.
     */
    public void updateBookInfo(
        String contentId,
        String contentName,
        String authorName,
        String chargeMode,
        int price,
        String logoUrl
        ) {
        if (contentId.equalsIgnoreCase(this.contentId)) {
            if (bookInfo == null) {
                bookInfo = new com.obletec.bplusc.presenter.model.BookInfo();
            }
            bookInfo.setAuthorName(authorName);
            bookInfo.setChargeMode(chargeMode);
            bookInfo.setPrice(price);
            // get big logo url
            if (logoUrl != null) {
                bigLogoUrl = logoUrl;
            }
        }
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Always returns true. Errors -1 and 7071 show a retry ErrorDialog, unless one is already up,
     * with a ReloadCallback for the request type, and roll the page bar back to the saved page
     * after the first load. Error -2 only shows a toast. Every other reply is handled by request
     * type: 67 chapters, 68 bookmarks, 91 notes, 90 note delete.
     */
    public boolean onDataResponse(
        String errorCode,
        int requestType,
        ResponseData responseData
        ) {
        requestPending = false;
        if (errorCode != null
            && (errorCode.equalsIgnoreCase("-1") || errorCode
                .equalsIgnoreCase("7071"))) {
            // Removes the oldest queued key, which is not necessarily the one for this reply, so
            // the queue stays about as long as the number of outstanding requests.
            pendingRequests.poll();
            dismissProgress();
            if (!firstLoad && !contentType.equalsIgnoreCase("3")) {
                if (pageMode == MODE_CHAPTERS) {
                    pageBar.setPage(
                        startIndex,
                        20,
                        savedChapterPage
                    );
                    chapterPageIndex = savedChapterPage;
                    updatePageBarButtons();
                } else if (pageMode == MODE_NOTES) {
                    pageBar.setPage(
                        startIndex,
                        20,
                        savedNotePage
                    );
                    notePageIndex = savedNotePage;
                    updatePageBarButtons();
                }
            }
            // The page rollback above applies only to chapter and note modes, and only after the
            // first successful load.
            if (!ErrorDialog.isShowing(context)) {
                ErrorDialog errorDialog = new ErrorDialog(context);
                errorDialog
                    .show(true, errorCode, new ReloadCallback(this, requestType));
            }
        } else if (errorCode != null
            && errorCode.equals("-2")) {
            dismissProgress();
            pendingRequests.poll();
            Toast.makeText(
                context,
                ErrorMessages.getMessage(errorCode),
                Toast.LENGTH_SHORT
                ).show();
            return true;
        } else {
            // chapter list response
            if (requestType == 67
                && !contentType.equalsIgnoreCase("3")) {
                // A non-zero code before the first load only shows a toast. After that, the
                // chapter page and bar go back to the last page shown. No queued key is removed on
                // this path.
                if (!errorCode
                    .equalsIgnoreCase("0")) {
                    dismissProgress();
                    if (firstLoad) {
                        Toast.makeText(
                            context,
                            ErrorMessages.getMessage(errorCode),
                            Toast.LENGTH_SHORT
                            ).show();
                    } else {
                        pageBar.setPage(
                            startIndex,
                            20,
                            savedChapterPage
                        );
                        chapterPageIndex = savedChapterPage;
                        updatePageBarButtons();
                    }
                    return true;
                }
                // Drops stale replies: the oldest key must equal the current "<contentId>_<page>".
                // For example, if the user moved to page 4 while page 3 was loading, the key
                // "id_3" does not match "id_4" and the reply is ignored. The key is removed either
                // way.
                String request = (String) pendingRequests.poll();
                if (request == null
                    || !request.equalsIgnoreCase(contentId + "_"
                        + chapterPageIndex)) {
                    dismissProgress();
                    return true;
                }
                updatePageBarButtons();
                // A null parse result shows an ErrorDialog with false and leaves the previous page
                // on screen.
                chapterListRsp = ChapterListCache.getInstance().parseChapterList(responseData);
                if (chapterListRsp == null) {
                    dismissProgress();
                    ErrorDialog dialog = new ErrorDialog(context);
                    dialog.show(false);
                    return true;
                }
                // A logo from the intent or from updateBookInfo takes priority. The reply's logo
                // is used only when none is set.
                if (null == bigLogoUrl) {
                    bigLogoUrl = chapterListRsp.getBigLogoUrl();
                }

                // updateView must run while firstLoad is still true so the first reply sets the
                // page count. Blocks are then rebuilt and laid out, the current chapter is marked
                // again, and the scroll view returns to the top before firstLoad is cleared.
                updateView();
                savedChapterPage = chapterPageIndex;
                buildBlocks();
                layoutBlocks();
                setChapterId(chapterId);
                dismissProgress();

                mainScrollView.scrollTo(0, 0);
                firstLoad = false;
                needsRefresh = true;
                return true;
            }
            // bookmark list response
            if (requestType == 68
                && errorCode != null
                && errorCode.equals("0")) {
                // The store's bookmarks are parsed for every content type. For "1" a reply without
                // a document carries the items the reader gave.
                if (responseData != null || !"1".equalsIgnoreCase(contentType)) {
                    bookmarkItems = bookmarkStore.parseBookmarks(responseData);
                }
                // The list and placeholder change only while the bookmark tab is showing. A null
                // item list empties any adapter and shows the placeholder. Otherwise the adapter
                // is created once and then refilled.
                if (pageMode == MODE_BOOKMARKS) {
                    if (bookmarkItems == null) {
                        if (bookmarkAdapter != null) {
                            bookmarkAdapter.clearItems();
                            bookmarkAdapter.notifyDataSetChanged();
                        }
                        clearBooknoteFlag();
                        showBookmarkPlaceholder();
                    } else {
                        updateView();
                        if (bookmarkAdapter == null) {
                            bookmarkAdapter = new com.obletec.bplusc.reader.adapter.BookmarkAdapter(
                                context,
                                bookmarkItems,
                                contentType
                                );
                            bookmarkList.setAdapter(bookmarkAdapter);
                        } else {
                            bookmarkAdapter.setItems(bookmarkItems);
                            bookmarkAdapter.notifyDataSetChanged();
                        }
                        clearBooknoteFlag();
                        clearBookmarkFlag();
                    }
                }
            }
            // note list response
            if (requestType == 91
                && errorCode != null) {
                // Same rule as the chapter path: a toast before the first load, a rollback of the
                // note page afterwards, but only while the note tab is showing.
                if (!errorCode
                    .equalsIgnoreCase("0")) {
                    dismissProgress();
                    if (firstLoad) {
                        Toast.makeText(
                            context,
                            ErrorMessages.getMessage(errorCode),
                            Toast.LENGTH_SHORT
                            ).show();
                    } else {
                        if (pageMode == MODE_NOTES) {
                            pageBar.setPage(
                                startIndex,
                                20,
                                savedNotePage
                            );
                            notePageIndex = savedNotePage;
                            updatePageBarButtons();
                        }
                    }
                    return true;
                }
                dismissProgress();
                // Notes are parsed only for content type "1". Other types keep whatever noteItems
                // already held.
                if ("1".equalsIgnoreCase(contentType)) {
                    noteItems = noteStore.parseNotes(responseData);
                    totalNoteCount = noteStore.getTotalCount();
                }
                // Empty or missing notes show the note placeholder and hide the bookmark one.
                // Otherwise the note adapter is created once and then refilled, and both
                // placeholders are cleared.
                if (pageMode == MODE_NOTES) {
                    if (noteItems == null) {
                        if (noteAdapter != null) {
                            noteAdapter.clearItems();
                            noteAdapter.notifyDataSetChanged();
                        }
                        clearBookmarkFlag();
                        showBooknotePlaceholder();
                    } else {
                        updateView();
                        if (noteAdapter == null) {
                            noteAdapter = new com.obletec.bplusc.reader.adapter.NoteAdapter(
                                context,
                                noteItems,
                                contentType
                                );
                            booknoteList.setAdapter(noteAdapter);
                        } else {

                            noteAdapter.setItems(noteItems);
                            noteAdapter.notifyDataSetChanged();
                        }
                        clearBookmarkFlag();
                        clearBooknoteFlag();
                    }
                }
            }

            // delete note response
            if (requestType == 90) {
                // On success the note count drops by one and ensureLogin runs again. On failure a
                // long toast appears, and the progress dialog is dismissed, only when
                // ErrorMessages has a non-empty message for the code.
                if (errorCode != null
                    && errorCode
                        .equalsIgnoreCase("0")) {
                    Toast.makeText(
                        context,
                        R.string.note_manager_delete_success3,
                        Toast.LENGTH_SHORT
                        ).show();
                    totalNoteCount--;
                    ensureLogin();
                } else if (ErrorMessages.getMessage(errorCode) != null
                    && !("".equals(ErrorMessages.getMessage(errorCode)))) {
                    String error = ErrorMessages.getMessage(errorCode);
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    dismissProgress();
                }

            }
        }
        return true;
    }

    /**
     * Does nothing without a network connection.
     */
    public void refreshOnline() {
        if (NetStateManager.isNetworkAvailable()) {
            ensureLogin();
        }
    }

    /**
     * Swaps the background and divider colours, then resets the divider height for both lists. An
     * empty bookmark or note tab has its placeholder cleared and shown again so the image decoded
     * matches the new mode. Chapter blocks get the current chapter id again, and only a type "1"
     * abstract block gets the night flag.
     */
    public void setNightMode(boolean value) {
        nightMode = value;
        if (value) {
            rootLayout.setBackgroundColor(0xff111111);
            bookmarkList.setDivider(new ColorDrawable(0xff494444));
            booknoteList.setDivider(new ColorDrawable(0xff494444));
        } else {
            rootLayout.setBackgroundColor(0xfff3f3f3);
            bookmarkList.setDivider(new ColorDrawable(0xffdadada));
            booknoteList.setDivider(new ColorDrawable(0xffdadada));
        }
        bookmarkList.setDividerHeight(1);
        booknoteList.setDividerHeight(1);
        if (pageMode == MODE_BOOKMARKS) {
            if (bookmarkItems == null || bookmarkItems.size() == 0) {
                clearBooknoteFlag();
                clearBookmarkFlag();
                showBookmarkPlaceholder();
            }
        }
        if (pageMode == MODE_NOTES) {
            if (noteItems == null || noteItems.size() == 0) {
                clearBookmarkFlag();
                clearBooknoteFlag();
                showBooknotePlaceholder();
            }
        }
        if (chapterBlock != null) {
            Iterator blockIter = chapterBlocksList.iterator();
            while (blockIter.hasNext()) {
                ChapterBlock block = (ChapterBlock) blockIter.next();
                block.setCurrentChapterId(chapterId);
            }
        }
        if ("1".equalsIgnoreCase(contentType)
            && abstractBlock != null) {
            abstractBlock.setNightMode(value);
        }
    }

    /**
     * Returns false only for a null intent, and then changes no fields. The starting order number
     * comes from ORDER_NUM when online and from CURRENT_CHAPTER_NUM_TAG otherwise, both defaulting
     * to 1. It is made 0-based and turned into a page: order 1 or 20 gives page 1, and 21 gives
     * page 2. A missing or empty pageId becomes "-99" and a missing or empty blockId becomes "-1".
     */
    public boolean readIntentExtras(Intent intent) {
        boolean res = false;
        if (intent == null) {
            res = false;
        } else {
            int currentOrderNum = intent.getIntExtra(
                "CURRENT_CHAPTER_NUM_TAG",
                1
                );
            comeFromOffline = intent
                .getBooleanExtra("COME_FROM_OFFLINE", false);
            fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
            isOnline = intent.getBooleanExtra("isonline", false);
            contentId = intent.getStringExtra("CONTENT_ID_TAG");
            bookName = intent.getStringExtra("BOOK_NAME_TAG");
            // Writes the static field, so every instance sees the charge mode of the intent loaded
            // last.
            chargeMode = intent.getStringExtra("CHARGEMODE");
            downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
            contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
            bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");

            chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
            int orderNum = intent.getIntExtra("ORDER_NUM", 1);
            currentOrderNum = isOnline ? orderNum : currentOrderNum;
            pageId = intent.getStringExtra("PAGE_ID_TAG");
            if (pageId == null || pageId.equals("")) {
                pageId = "-99";
            }
            blockId = intent.getStringExtra("BLOCK_ID_TAG");
            if (blockId == null || blockId.equals("")) {
                blockId = "-1";
            }
            currentOrderNum--;
            chapterPageIndex = (currentOrderNum / 20) + 1;
            notePageIndex = 1;
            res =  true;
        }
        return res;
    }

    /**
     * Chooses a store page URL by content type and adds the content id. Types "1" and "5" share
     * one path, and "2" and "7" share another. Any other type starts the web page with an empty
     * URL extra.
     */
    public void openWebPage() {
        Intent intent = new Intent(context, CommonWebPage.class);
        String url = "";
        if ("1".equals(contentType)) {
            url = "http://wap.bookstore.example/rbc/l/v.jsp?vt=3&bid=" + contentId;
        } else if ("5".equals(contentType)) {
            url = "http://wap.bookstore.example/rbc/l/v.jsp?vt=3&bid=" + contentId;
        } else if ("3".equals(contentType)) {
            url = "http://wap.bookstore.example/mbc/l/v.jsp?vt=3&bid=" + contentId;
        } else if ("2".equals(contentType)) {
            url = "http://wap.bookstore.example/cbc/l/v.jsp?vt=3&bid=" + contentId;
        } else if ("7".equals(contentType)) {
            url = "http://wap.bookstore.example/cbc/l/v.jsp?vt=3&bid=" + contentId;
        }
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    /**
     * Drops almost every reference, empties the child views, closes the local chapter source and
     * recycles the placeholder bitmaps. Most other methods dereference these fields, so the view
     * must not be used after this. The broadcast receiver stays registered until release runs.
     */
    public void resetState() {
        contentId = null;
        bookName = null;
        pageToken = null;
        fascicleId = null;
        bigLogoUrl = null;
        pageId = null;
        blockId = null;
        
        if (bookmarkAdapter != null) {
            bookmarkAdapter.clearItems();
            bookmarkAdapter = null;
        }
        if (noteAdapter != null) {
            noteAdapter.clearItems();
            noteAdapter = null;
        }
        bookmarkStore = null;
        noteStore = null;
        bookInfo = null;
        chapterBlock = null;
        abstractBlock = null;
        chapterListRsp = null;
        progressDialog = null;
        displayMetrics = null;
        chapterPresenter = null;
        layoutInflater = null;
        intentFilter = null;
        if (bookMainLayout != null) {
            bookMainLayout.removeAllViews();
            bookMainLayout = null;
        }
        if (bookmarkLayout != null) {
            bookmarkLayout.removeAllViews();
            bookmarkLayout = null;
        }
        if (booknoteLayout != null) {
            booknoteLayout.removeAllViews();
            booknoteLayout = null;
        }
        if (mainScrollView != null) {
            mainScrollView.removeAllViews();
            mainScrollView = null;
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        storeButton = null;
        chapterListTab = null;
        bookmarkTab = null;
        booknoteTab = null;
        abstractButton = null;
        chapterListBottom = null;
        notesBottom = null;
        // The flags are cleared before their references are dropped so that their bitmaps get
        // recycled.
        if (bookmarkFlag != null) {
            clearBookmarkFlag();
            bookmarkFlag = null;
        }
        if (booknoteFlag != null) {
            clearBooknoteFlag();
            booknoteFlag = null;
        }
        bookmarkList = null;
        booknoteList = null;
        titleBarLayout = null;
        if (pageBar != null) {
            pageBar.removeAllViews();
            pageBar = null;
        }
        if (chapterBlocksList != null) {
            chapterBlocksList.clear();
            chapterBlocksList = null;
        }
        if (allBlocksList != null) {
            allBlocksList.clear();
            allBlocksList = null;
        }
        if (bookmarkItems != null) {
            bookmarkItems.clear();
            bookmarkItems = null;
        }
        if (noteItems != null) {
            noteItems.clear();
            noteItems = null;
        }
        if (chapterListCallback != null) {
            chapterListCallback.close();
            chapterListCallback = null;
        }
        chapterId = null;
        notePresenter = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
            && event.getAction() == KeyEvent.ACTION_DOWN) {
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBarOrientation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            backKeyPressed = true;
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retValue = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed) {
                backKeyPressed = false;
                ((ChapterListHost) context).closeChapterList();
            }
            retValue = true;
        } else {
            retValue = super.onKeyUp(keyCode, event);
        }
        return retValue;
    }
}

/*
 * Builds the local bookshelf grid: it inflates the layout, loads download records from
 * OfflineBookManager into a padded list, and shows that list through a ShelfGridAdapter held by a
 * soft reference, so the adapter can be rebuilt on demand. reloadData is the core path. It fills
 * filteredRecords and records according to the configured shelf mode, merges pending states from
 * recordCache, and pads records with invalid placeholders to a multiple of three and at least
 * pageSize. The listener and receiver objects created as fields get this shelf and call back into
 * its package-level methods such as startEditing, refreshView and updateRecord. The Activity
 * constructor runs initialize; after that, resume refreshes the shelf and release closes the
 * database and unregisters both receivers.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.app.LoadingDialog;
import com.norsavio.client.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class LocalBookShelf extends LinearLayout {
   
    /**
     * TAG标识
     */
    private static final String TAG = "LocalBookShelf";

    /**
     * Static reference that initFields sets to the shelf being initialised; it is passed on to
     * BatchSelectionController.
     */
    private static LocalBookShelf instance = null;

    /**
     * Shared static selection index, starting at -1; nothing in this class changes it.
     */
    public static int currentSelection = -1;

    /**
     * Shared static tag; release resets it to null.
     */
    public static String currentTag = null;
   
    /**
     * Strong reference held only while reloadData runs, then set to null; release recovers the
     * manager through databaseRef so it can close it.
     */
    private OfflineBookManager database = null;

    /**
     * List bound to the grid: loaded and queried records, followed by placeholder entries whose
     * isValid is false.
     */
    List records;

    /**
     * Result of the last queryRecords call for the current group mode. reloadData replaces the
     * list object rather than refilling it, and matchedCount reads it to give each loaded record
     * its state.
     */
    private List filteredRecords;

    /**
     * 更新所看到的数据
     */
    List recordCache;

    /**
     * Lets release reach the manager after reloadData has dropped the strong reference.
     */
    private SoftReference<OfflineBookManager> databaseRef = null;

    /**
     * Soft reference to the grid adapter; getAdapter rebuilds the adapter if the garbage collector
     * has cleared it.
     */
    private SoftReference<ShelfGridAdapter> adapterRef = null;

    private GridView gridView;
    
    // 总记录数
    int totalCount = 0;

    /**
     * Number of filtered records copied into records at the last reload.
     */
    private int dbCount = 0;

    /**
     * Minimum length of records after padding; it stays 9 until initFields reads it from
     * GridLayoutConfig.
     */
    private int pageSize = 9;

    private ImageButton filterButton;

    private ImageButton searchButton;

    private ImageButton sortButton;

    private ImageButton deleteButton;

    public  Context context;

    /**
     * 进度条
     */
    LoadingDialog progressDialog;

    BookDetailDialog detailDialog;

    LinearLayout pullDownContainer;

    BookShelfAdapter fileScanner;

    ShelfGridAdapter adapter;

    BatchSelectionController editHelper;

    private RecommendAdvertiseView dataLoader;
    
    LocalPullDownLayout pullDownLayout;

    ShelfRefresher refresher;
    
    BookShelfUpdater syncTask;

    private WindowManager windowManager;

    CenterMenuPanel popupView;

    private CenterMenuItem popupParams;

    private WindowManager.LayoutParams popupLayoutParams;

    /**
     * True while batch selection is active. resume and the back key check it, and reloadData uses
     * it to re-sync editHelper.
     */
    boolean isInEditMode;

    Activity activity;

    /**
     * Bound to filterButton in initViews; the other four click listeners go to the search, sort
     * and delete buttons and to the local-file button.
     */
    protected OnClickListener filterClickListener = new ViewModeClickListener(this);
    protected OnClickListener searchClickListener = new SortClickListener(this);
    protected OnClickListener sortClickListener = new GroupClickListener(this);
    protected OnClickListener moreClickListener = new OpenLocalFileClickListener(this);
    protected OnClickListener deleteClickListener = new BatchActionClickListener(this);

    protected AdapterView.OnItemClickListener itemClickListener = new ShelfItemClickListener(this);

    protected AdapterView.OnItemLongClickListener  itemLongClickListener = new ItemLongClickListener(this);

    protected OnClickListener popupClickListener = new ShelfMenuClickListener(this);

    /**
     * Registered on activity by registerDownloadReceiver and unregistered in release.
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);
   
    /**
     * 监听登录状态
     */
    private LoginTask loginStateListener = new MemberZoneAction(this);
    
    LoginTask dataListener = new CommentIssueAction(this);

    LoginTask shelfLoginListener = new ShelfLoginListener(this);
   
    /**
     * Registered on activity by registerUpdateReceiver for three bookmark and image actions, and
     * unregistered in release.
     */
    private BroadcastReceiver bookmarkReceiver = new ShelfBroadcastReceiver(this);
   
    /**
     * 处理内部投递信息
     */
    Handler handler = new ShelfHandler(this);

    
    /**
     * Inflation constructor: it sets neither context nor activity and does not call initialize.
     */
    public LocalBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * context and activity must be set before initialize, because initFields and initViews read
     * context and the receivers are registered on activity.
     */
    public LocalBookShelf(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        
        initialize();
    }

    /**
     * Highlights the one button whose id matches and gives the other three their normal
     * background. Any other id, such as the -1 passed by reset, restores all four.
     */
    void updateButtons(int id) {
        switch (id) {
            case R.id.btn_filter:
                filterButton.setBackgroundResource(R.drawable.local_filter_icon_selected);
                searchButton.setBackgroundResource(R.drawable.local_search_icon_background);
                sortButton.setBackgroundResource(R.drawable.local_sort_icon_background);
                deleteButton.setBackgroundResource(R.drawable.local_del_icon_background);
                break;
            case R.id.btn_search:
                filterButton.setBackgroundResource(R.drawable.local_filter_icon_background);
                searchButton.setBackgroundResource(R.drawable.local_search_icon_selected);
                sortButton.setBackgroundResource(R.drawable.local_sort_icon_background);
                deleteButton.setBackgroundResource(R.drawable.local_del_icon_background);
                break;
            case R.id.btn_sort:
                filterButton.setBackgroundResource(R.drawable.local_filter_icon_background);
                searchButton.setBackgroundResource(R.drawable.local_search_icon_background);
                sortButton.setBackgroundResource(R.drawable.local_sort_icon_selected);
                deleteButton.setBackgroundResource(R.drawable.local_del_icon_background);
                break;
            case R.id.btn_del:
                filterButton.setBackgroundResource(R.drawable.local_filter_icon_background);
                searchButton.setBackgroundResource(R.drawable.local_search_icon_background);
                sortButton.setBackgroundResource(R.drawable.local_sort_icon_background);
                deleteButton.setBackgroundResource(R.drawable.local_del_icon_selected);
                break;
            default:
                filterButton.setBackgroundResource(R.drawable.local_filter_icon_background);
                searchButton.setBackgroundResource(R.drawable.local_search_icon_background);
                sortButton.setBackgroundResource(R.drawable.local_sort_icon_background);
                deleteButton.setBackgroundResource(R.drawable.local_del_icon_background);
                break;
        }
    }

    /**
     * Static entry point that lets the listener classes change the button highlight.
     */
    static void dispatchAction(LocalBookShelf shelf, int id) {
        shelf.updateButtons(id);
    }

    /**
     * Copies the download state onto the first cached record with the same bookId and returns
     * true. Records without a bookId never match.
     */
    final boolean mergeRecord(DownloadData data) {
        DownloadData temp;
        boolean result = false;
        // Linear scan; if data.bookId is null, equals returns false for every entry, so nothing
        // changes.
        for (int i = 0; i < recordCache.size(); i++) {
            temp = (DownloadData)recordCache.get(i);
            if (temp.bookId != null && temp.bookId.equals(data.bookId)) {
                result = true;
                temp.state = data.state;
                return result;
            }
        }
        return result;
    }

    /**
     * Removes only the first cached record with the same non-null bookId; when none matches, the
     * cache is left as it is.
     */
    final void removeRecord(DownloadData data) {
        DownloadData temp;
        for (int i = 0; i < recordCache.size(); i++) {
            temp = (DownloadData)recordCache.get(i);
            if (temp.bookId != null && temp.bookId.equals(data.bookId)) {
                recordCache.remove(i);
                return;
            }
        }
    }

    /**
     * Returns the download state of the last filtered record with the same author
     * (case-insensitive) whose category is null or equal. It stops early if either author is null,
     * and returns 0 when nothing matches or the list is empty.
     */
    private int matchedCount(DownloadData data) {
       
        DownloadData temp;
        int result = 0;
        for (int i = 0; i < filteredRecords.size(); i++) {
            temp = (DownloadData)filteredRecords.get(i);
            // Example: if the first filtered record has a null author, 0 is returned even when a
            // later record would match.
            if (temp.author == null || data.author == null) {
                return result;
            }
            if (temp.author.equalsIgnoreCase(data.author)
                    && (temp.category == null || temp.category.equalsIgnoreCase(data.category))) {
                // Later matches overwrite earlier ones, so the last matching record decides the
                // state.
                result =  temp.state;
            }
        }
        return result;
    }

    
    /**
     * Must run before initViews, which uses editHelper, records, recordCache and pageSize through
     * refreshView.
     */
    private void initFields(){
        instance = this;
        dataLoader = new RecommendAdvertiseView(context, null);
        fileScanner = new BookShelfAdapter(context);

        records = new ArrayList();
        filteredRecords = new ArrayList();
        recordCache = new ArrayList();
        editHelper = new BatchSelectionController(instance);

        // Replaces the default of 9 before the first reload pads the grid.
        pageSize = new GridLayoutConfig(context).getPageSize();

        // AppConfig must be initialised before reloadData reads the shelf mode and group.
        AppConfig.init(context);
        refresher = new ShelfRefresher(new ShelfCallbackImpl(this));
    }
    
    /**
     * Inflates without a parent and adds the root itself, so findViewById on this shelf reaches
     * the child views; the final refreshView does the first load.
     */
    private void initViews(){
       
        View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.localbookshelf_main, null);
        addView(rootView);

        pullDownLayout = (LocalPullDownLayout)findViewById(R.id.local_book_shelf_layout);
        pullDownLayout.setListener(new ShelfRefreshListener(this));

        pullDownContainer = (LinearLayout)findViewById(R.id.local_pull_down_layout);
        filterButton = (ImageButton) findViewById(R.id.btn_filter);
        searchButton = (ImageButton) findViewById(R.id.btn_search);
        sortButton = (ImageButton) findViewById(R.id.btn_sort);
        deleteButton = (ImageButton) findViewById(R.id.btn_del);

        editHelper.bindViews(rootView);
        // The adapter starts over the same records list that reloadData later clears and refills.
        adapter = new ShelfGridAdapter(context, records);
        adapterRef = new SoftReference(adapter);

        gridView = (GridView) findViewById(R.id.local_gridview);
        gridView.setFocusable(false);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);

        filterButton.setOnClickListener(filterClickListener);
        searchButton.setOnClickListener(searchClickListener);
        sortButton.setOnClickListener(sortClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
        findViewById(R.id.btn_local_file).setOnClickListener(moreClickListener);
       
        // First load: reloadData, then the adapter is attached to the grid.
        refreshView();
    }
    /**
     * 查询本地数据
     */
    private void loadAllRecords(){
        // Each record's state comes from filteredRecords, so in view mode 1 this must run after
        // the query has filled that list.
        List temps = database.loadAll();
        // A null or empty result adds nothing, and the filtered records alone fill the grid.
        if (temps != null && temps.size() > 0) {
            DownloadData data;
            for (int j = 0; j < temps.size(); j++) {
                data = (DownloadData)temps.get(j);
                data.state = matchedCount(data);
                records.add(data);
            }
        }
    }
    /**
     * reload all records from database with specific filters set
     */
    final void reloadData() {
        Logger.debug(TAG, "initData");
        // The manager is fetched and opened on every reload.
        database = OfflineBookManager.getInstance(context);
        databaseRef = new SoftReference(database);
        database.open();

        records.clear();
        filteredRecords.clear();

        // Mode 1 queries and then loads all; mode 2 loads all against the just-cleared
        // filteredRecords, so matchedCount gives every record state 0; mode 3 only queries; any
        // other value leaves both lists empty.
        int viewMode = AppConfig.getShelfMode();
        int groupMode = AppConfig.getShelfGroup();

        switch (viewMode) {
            case 1:
                filteredRecords = database.queryRecords(groupMode);
                // falls through to also load all records
            case 2:
                loadAllRecords();
                break;
            case 3:
                filteredRecords = database.queryRecords(groupMode);
                break;
            default:
                break;
        }
        // Drops the strong reference; only databaseRef keeps the manager reachable for release.
        database = null;

        // Must run before filteredRecords are copied into records, so pending states appear in
        // the grid. It also empties recordCache.
        applyPendingChanges();

        // Filtered records are added after any loaded records, so they follow them in the grid.
        if (filteredRecords != null && filteredRecords.size() > 0) {
            DownloadData temp;
            dbCount = filteredRecords.size();
            for (int i = 0; i < dbCount; i++) {
                temp = (DownloadData)filteredRecords.get(i);
                records.add(temp);
            }
        }

        // Counts real records only, before placeholders are added; editHelper receives this count.
        totalCount = records.size();
        Logger.info(TAG, "mTotalRecordCount =" + totalCount);
        DownloadData dummy;
        // Example: 7 records give 7 % 3 == 1, so two placeholders make 9; 5 records give one
        // placeholder, making 6, and the loop below then pads to pageSize.
        if (records.size() % 3 == 1) {
            for (int i = 0; i < 2; i++) {
                dummy = new DownloadData();
                dummy.isValid = false;
                records.add(dummy);
            }
        } else if (records.size() % 3 == 2) {
            dummy = new DownloadData();
            dummy.isValid = false;
            records.add(dummy);
        }

        // An empty shelf still gets pageSize placeholder cells.
        while (records.size() < pageSize) {
            dummy = new DownloadData();
            dummy.isValid = false;
            records.add(dummy);
        }

        // A reload while editing (a deletion, a download's change) gives the batch selection the
        // new count, so that select all takes the books left and no placeholder.
        if (isInEditMode) {
            editHelper.enterBatchMode(records, totalCount);
        }
    }

    /**
     * For each cached record, copies its state onto the first filtered record with the same
     * non-null bookId. Cached entries with no match are dropped when the cache is cleared.
     */
    private void applyPendingChanges() {
        DownloadData temp;
        DownloadData datum;
        for (int i = 0; i < recordCache.size(); i++) {
            temp = (DownloadData)recordCache.get(i);
            for (int j = 0; j < filteredRecords.size(); j++) {
                datum = (DownloadData)filteredRecords.get(j);
                if (temp.bookId != null && temp.bookId.equals(datum.bookId)) {
                    datum.state = temp.state;
                    break;
                }
            }
        }
        recordCache.clear();
    }

    /**
     * Reloads, then re-attaches the adapter before updateAdapter hands it the new list and
     * notifies the grid.
     */
    final void refreshView() {
        reloadData();
        gridView.setAdapter(getAdapter());
        gridView.setVisibility(GridView.VISIBLE);

        updateAdapter();
    }

    /**
     * Passes the real record count so that batch selection can ignore the placeholders.
     */
    final void startEditing() {
        isInEditMode = true;
        editHelper.enterBatchMode(records, totalCount);
        updateAdapter();
    }

    /**
     * Does nothing when not editing; otherwise it hides the bottom bar, clears every selection and
     * redraws the grid.
     */
    final void stopEditing() {
        if (isInEditMode) {
            isInEditMode = false;
            editHelper.hideBottomBar();
            editHelper.deselectAll();
            updateAdapter();
        }
    }

    /**
     * Listens on activity, so release must run while the same activity is still set to unregister.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(
                "CLIENT_DOWNLOAD_BROADCAST_listenlistencpxy");
        filter.addAction("CLIENT_DOWNLOAD_FASCICLE");
        activity.registerReceiver(downloadReceiver, filter);
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_localbookmark_update_data_listenlistencpxy");
        filter.addAction("action_localbookmark_update_image_listenlistencpxy");
        filter.addAction("action_memberZoneImage_update_listenlistencpxy");
        activity.registerReceiver(bookmarkReceiver, filter);
    }
    /**
     * Does nothing when logged out and shows a toast when offline. Otherwise the progress dialog
     * is shown before BookShelfUpdater starts, and dismissProgressDialog later closes it.
     */
    final void onSyncClick() {
        if (LoginModel.getInstance().isLoggedIn())
        {
            if (!NetStateManager.isNetWorkConnected())
            {
                Toast.makeText(activity, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            }
            else
            {
                showProgressDialog();
                syncTask = new BookShelfUpdater(context);
                syncTask.startSync(2);
            }
        }
    }

    /**
     * ShelfCancelListener receives a cancel of the dialog.
     */
    private void showProgressDialog() {
        progressDialog = new LoadingDialog(activity, false);
        progressDialog.setCancelTask(new ShelfCancelListener(this));
        progressDialog.show();
    }

    /**
     * Acts only while the dialog is showing; in that case it also drops syncTask.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            syncTask = null;
        }
    }

    /**
     * View启动的入口方法
     * 
     */
    public void initialize() {
        // The order matters: fields before views, because initViews uses editHelper and records,
        // and the receivers are registered last, once the grid they update exists.
        initFields();
        initViews();
        registerDownloadReceiver();
        registerUpdateReceiver();
    }

    /**
     * Builds a new dialog on each call; DeleteConfirmListener is bound to this record.
     */
    public void showDetail(DownloadData data) {
        detailDialog = null;
        detailDialog = new BookDetailDialog(context, data, new DeleteConfirmListener(this, data));
        detailDialog.show();
    }

    /**
     * View刷新内容的方法
     * 
     */
    public void resume() {
        // Skips the refresh while editing, so the current selection survives.
        Logger.info(TAG, "onResume");
        if (!isInEditMode) {
            resetAndRefresh();
        }
    }

    /**
     * Only the first record with a matching bookId is updated. State 3 (finished) triggers a full
     * reload from the database, after which batch selection is re-synced.
     */
    public void updateRecord(DownloadData data) {
        if (data != null && records != null) {
            // Unchecked cast; the placeholder records take part too but have no bookId to match.
            for (DownloadData downloadData : (List<DownloadData>)records) {
                if (data.bookId != null && data.bookId.equals(downloadData.bookId)) {
                    downloadData.chapterId = data.chapterId;
                    downloadData.progress = data.progress;
                    downloadData.state = data.state;
                    break;
                }
            }
            // reloadData clears and refills the same records list, so the adapter update below
            // shows the reloaded data.
            if (data.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                reloadData();
                if (isInEditMode) {
                    editHelper.refreshSelectionState();
                }
            }
            // getAdapter stores the adapter in the field, which is used for the notification and
            // then cleared; adapterRef still refers to it.
            getAdapter().updateData(records, isInEditMode);
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }

    /**
     * View停止的入口方法
     * 
     */
    public void pause() {
        // Only logs; the shelf is not refreshed or stopped here.
        Logger.info(TAG, "onPause");
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clears both lists and sets them to null, so no reload may follow release.
        if (records != null) {
            records.clear();
            records = null;
        }

        if (filteredRecords != null) {
            filteredRecords.clear();
            filteredRecords = null;
        }

        // reloadData drops the strong reference, so the manager is recovered from the soft
        // reference if it has not been collected.
        if (database == null && databaseRef != null) {
            database = databaseRef.get();
        }
        if (database != null) {
            database.close();
            database = null;
        }

        gridView = null;
        context = null;
        fileScanner = null;

        editHelper = null;
        adapter = null;
        currentTag = null;

        if (dataLoader != null) {
            dataLoader.release();
            dataLoader = null;
        }

        // Unregisters both receivers that initialize registered.
        if (activity != null) {
            activity.unregisterReceiver(downloadReceiver);
            activity.unregisterReceiver(bookmarkReceiver);
        }

        Logger.info(TAG, "onDestroy");
    }

    /**
     * 菜单键显示弹出菜单，返回键退出编辑模式
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        // Returns true for a menu-key press, even in edit mode where nothing is shown, and for a
        // back-key press in edit mode; every other event, including key releases, returns false.
        int code = event.getKeyCode();
        boolean isProcessed = true;
        if (code == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isInEditMode) {
                showPopupMenu();
                // The panel is added to the window only when it is not already attached, using the
                // bottom-centred params from showPopupMenu.
                if (popupView.getParent() == null) {
                    windowManager.addView(popupView, popupLayoutParams);
                }
            }
        } else if (code == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && isInEditMode) {
            // in edit mode, back key leaves it and reloads the shelf
            resetAndRefresh();
        } else {
            isProcessed = false;
        }

        return isProcessed;
    }

    /**
     * Relies on getAdapter to set the adapter field before notifyDataSetChanged; the field is
     * cleared again afterwards.
     */
    protected void updateAdapter() {
        gridView.setVisibility(GridView.VISIBLE);
        getAdapter().updateData(records, isInEditMode);
        adapter.notifyDataSetChanged();
        adapter = null;
    }

    /**
     * Leaves edit mode and reloads without collapsing the pull-down header or hiding the bottom
     * bar.
     */
    public void reset() {
        isInEditMode = false;

        reloadData();
        updateAdapter();
        updateButtons(-1);
    }

    /**
     * Reads isInEditMode before clearing it, so the header collapses only when the shelf was not
     * editing.
     */
    public void resetAndRefresh() {
        if (!isInEditMode) {
            pullDownLayout.collapseHeader();
        }

        refresher.stop();
        isInEditMode = false;

        editHelper.hideBottomBar();
        updateButtons(-1);
        refreshView();
    }

    /**
     * Returns the softly held adapter, or builds a new one over records if it has been collected;
     * either way the adapter field is set.
     */
    public ShelfGridAdapter getAdapter() {
        adapter = adapterRef.get();
        if (adapter != null) {
            return adapter;
        }

        adapter = new ShelfGridAdapter(context, records);
        adapterRef = new SoftReference(adapter);
        return adapter;
    }

    /**
     * Same resets as resetAndRefresh but without reloading the data.
     */
    public void hideAll() {
        isInEditMode = false;
        refresher.stop();
        pullDownLayout.collapseHeader();

        editHelper.hideBottomBar();
        updateButtons(-1);
    }

    /**
     * Guards against a call before initFields has created the refresher.
     */
    public void stopRefresher() {
        if (refresher != null)
            refresher.stop();
    }

    /**
     * 显示弹出菜单
     */
    public void showPopupMenu() {
        // The previous panel is dropped, so the block below builds a new one on every call.
        if (popupView != null) {
            popupView = null;
        }

        if (popupView == null) {
            popupParams = new CenterMenuItem();
            // CenterMenuItem supplies the item width, height and padding used to size the panel.
            popupParams.setType(31);
            popupView = new CenterMenuPanel(context, popupParams
                    .getItemWidth(), popupParams.getItemHeight(), popupParams
                    .getItemPadding());
            popupParams = null;
            
            // Login state decides whether the panel shows member or guest items.
            if (LoginModel.getInstance().isLoggedIn()) {
                popupView.setMemberMode(0);
            } else {
                popupView.setGuestMode(0);
            }
            popupView.setVisibility(View.VISIBLE);
            windowManager = activity.getWindowManager();
            popupView.setWindowManager(windowManager);

            // Panel width from the panel itself, height wrapping the content, an application panel
            // window type and a transparent pixel format.
            popupLayoutParams = new WindowManager.LayoutParams(popupView
                    .getPanelWidth(context), LayoutParams.WRAP_CONTENT, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            popupView.setOnItemClickListener(popupClickListener);
        }
    }

}

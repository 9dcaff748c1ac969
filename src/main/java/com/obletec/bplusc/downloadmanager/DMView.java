/*
 * Shows the type-7 downloads from the database in two lists, unfinished ones under a start tab and
 * finished ones under a completed tab, below a title bar and tab header. initData loads both lists
 * and registers a broadcast receiver before initView builds the views, since initView reads
 * completedData to choose between the completed list and an empty notice. The activity drives the
 * rest through the listener methods. A context menu records selectedPosition and its Delete entry
 * removes that row; onCompletedDownloads reloads and registers again, onEditFinish unregisters,
 * and onRefreshList drops the lists and adapters. Start, pause and delete commands go out through
 * a DownloadContentPresenter.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.norsavio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Download manager view.
 */
public class DMView extends LinearLayout implements DownloadListener {
    /**
     * Used as both the group id and the item id of the single Delete menu entry, so
     * onItemMenuSelected can match it in a switch case.
     */
    private final int defaultFlag = 0;
    
    /**
     * Row index picked by the last context menu, or -1 when there is none; removeItem resets it
     * and adjustSelection shifts it.
     */
    int selectedPosition = -1;
    
    String emptyViewTag = "mNoneContentViewTag";

    /**
     * Starts as COMPLETED_VIEW and picks the adapter that removeItem and refreshAdapters work on.
     */
    ViewMode viewMode;
    
    /**
     * Start title.
     */
    TextView startTab;

    /**
     * Completed title.
     */
    TextView completedTab;

    /**
     * Start download adapter.
     */
    DownloadAdapter startAdapter;

    /**
     * Start downloads list view.
     */
    private ListView startList;

    /**
     * Completed download adapter.
     */
    DownloadAdapter completedAdapter;

    /**
     * Completed downloads list view.
     */
    private ListView completedList;
    
    /** The start data. */
    private List startData;
    
    /** The completed data. */
    private List completedData;    

    /**
     * Items removed since the last onEditFinish; containsItem looks them up by identifier.
     */
    private List selectedItems;
   
    /**
     * Title button.
     */
    private ImageButton titleButton;

    /**
     * Shown in contentLayout in place of a list that has no rows.
     */
    private TextView emptyView;

    Context context;
    
    /**
     * Holds one child at a time: the empty notice, the start list or the completed list.
     */
    LinearLayout contentLayout;
    
    /**
     * Each listener object is built with this view as its argument.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);
    private View.OnClickListener titleClickListener = new TitleBarClickListener(this);
    private View.OnClickListener tabClickListener = new TabClickListener(this);
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

    private DownloadDao downloadDao;
    
    /**
     * Instantiates a new download manager list view.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public DMView(Context context, AttributeSet attrs) {
        // Only the superclass is set up here; context, the data lists and the child views all stay
        // null.
        super(context, attrs);
    }

    /**
     * Instantiates a new download manager list view.
     * 
     * @param context
     *            the context
     */
    public DMView(DMActivity context) {
        super(context);
        this.context = context;
        // initData must run first, because initView hands startData and completedData to the
        // adapters and checks the size of completedData.
        initData();
        initView();        
    }

    /**
     * In the start tab a delete command goes to the presenter; in the completed tab the row is
     * deleted from the database by _id, and its file.
     */
    private void removeItem(int position) {
        DownloadData data = null;
        List list = null;
        switch(viewMode) {
        case START_VIEW:
            // The row is read by its position before the adapter removes it, so the index still
            // points at the intended item.
            data = startAdapter.getItemData(position);
            sendDownloadCommand(data, DownloadType.DOWNLOAD_DELETE);
            startAdapter.removeItem(position);
            list = startAdapter.getData();
            break;
        case COMPLETED_VIEW:
            data = completedAdapter.getItemData(position);
            completedAdapter.removeItem(position);
            list = completedAdapter.getData();
            // A completed row is deleted here directly, both the database row and its file; for id
            // 12 the selection " _id = ? " gets the argument "12".
            int id = data.id;
            downloadDao.delete(" _id = ? ",
                    new String[] {String.valueOf(id)});
            FileUtils.deleteFile(data.filePath);
            break;
        default:
            data = null;
            break;
        }
        
        // Remembered so containsItem can report the removed item later.
        selectedItems.add(data);
        
        // When the last row goes, the list is replaced by the empty notice.
        if (list.size() == 0) {
            showEmptyView();
        }
        
        if (data != null) {
            refreshAdapters();
        }
        
        // The menu target is used up, so another Delete without a new long press removes nothing.
        selectedPosition = -1;
    }

    private void sendDownloadCommand(DownloadData data, DownloadType type) {
        // A new presenter is made for each command; the bundle carries the url under "url" and the
        // whole DownloadData under "downloadData".
        DownloadContentPresenter presenter = new DownloadContentPresenter(
                context, null, type);
        Bundle b = new Bundle();
        b.putString("url", data.url);
        b.putSerializable("downloadData", data);
        presenter.sendRequest(b);
    }
    
    private void updateAdapter(DownloadAdapter adapter, List data) {
        adapter.setData(data);
    }

    /**
     * Scans selectedItems in order, comparing identifier with equals; returns true at the first
     * match and false for an empty list.
     */
    boolean containsItem(DownloadData data) {
        boolean sign = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            DownloadData temp = (DownloadData) selectedItems.get(i);
            if (data.identifier.equals(temp.identifier)) {
                sign = true;
                break;
            }
        }
        return sign;
    }
    
    /**
     * Adjust selection.
     * 
     * @param data
     *            the data
     */
    final void adjustSelection(DownloadData data) {
        // Keeps selectedPosition on the same row once the item at pos leaves the start list: with
        // selectedPosition 5 and pos 2 it becomes 4, an equal value clears it, and smaller values
        // stay. pos is read from the start adapter's data, so the item must still be in it.
        int pos = startAdapter.getData().indexOf(data);
        if (selectedPosition == pos) {
            selectedPosition = -1;
        } else if (selectedPosition > pos) {
            selectedPosition--;
        }
    }

    private void initData() {
        downloadDao = new DownloadDao(context);
        
        // loadLists clears and refills these same list objects instead of replacing them.
        startData = new ArrayList();
        completedData = new ArrayList();
        selectedItems = new ArrayList();
        loadLists();
        // Registered again by onCompletedDownloads and unregistered by onEditFinish.
        registerDownloadReceiver(); 
    }
    
    /**
     * Inits the view.
     */
    private void initView() {
        this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);

        // Initialize the navigator bar
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params are set by hand just below.
        RelativeLayout topLayout = (RelativeLayout)layoutInflater.inflate(R.layout.navigator_layout, null);
        LayoutParams topLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.Title_Second_Height));

        topLayout.setLayoutParams(topLayoutParams);
        TextView title = (TextView)topLayout.findViewById(R.id.navigator_title);
        title.setText(context.getResources().getString(R.string.download_manage_title));
        this.addView(topLayout);

        // Initialize the title button
        titleButton = (ImageButton) findViewById(R.id.download_manage_title_button);
        titleButton.setOnClickListener(titleClickListener);
        
        // Initialize the tab title
        LinearLayout titleLayout = (LinearLayout) layoutInflater.inflate(R.layout.download_manager_layout, null);
        this.addView(titleLayout);
        // The tabs come from titleLayout, which must be added before these lookups.
        startTab = (TextView) findViewById(R.id.download_manage_tab_start);
        startTab.setSelected(false);
        startTab.setOnClickListener(tabClickListener);
        completedTab = (TextView) findViewById(R.id.download_manage_tab_completed);
        // The completed tab starts selected, matching the COMPLETED_VIEW mode set below.
        completedTab.setSelected(true);
        completedTab.setOnClickListener(tabClickListener);

        LayoutParams contentParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color_oct));
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Initialize start download list
        startList = new ListView(context);
        startList.setLayoutParams(contentParams);
        startAdapter = new DownloadAdapter(context, startData, false);
        startAdapter.setListener(this);
        startList.setAdapter(startAdapter);
        startList.setDivider(context.getResources().getDrawable(R.drawable.list));
        startList.setDividerHeight(1);
        startList.setBackgroundColor(context.getResources().getColor(R.color.background_color_oct));
        startList.setFadingEdgeLength(0);
        ((DMActivity)context).registerForContextMenu(startList);

        // Initialize completed download list
        completedList = new ListView(context);
        completedList.setLayoutParams(contentParams);
        completedAdapter = new DownloadAdapter(context, completedData, false);
        completedAdapter.setListener(this);
        completedList.setAdapter(completedAdapter);
        // Only the completed list gets a row click listener.
        completedList.setOnItemClickListener(itemClickListener);
        completedList.setDivider(context.getResources().getDrawable(R.drawable.list));
        completedList.setDividerHeight(1);
        completedList.setBackgroundColor(context.getResources().getColor(R.color.background_color_oct));
        completedList.setFadingEdgeLength(0);
        ((DMActivity)context).registerForContextMenu(completedList);

        // Initialize empty view

        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.download_manage_none_content_height));

        emptyView = new TextView(context);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setText(context.getResources().getString(R.string.download_manage_none_content));
        // The notice text is 15 density-independent pixels.
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        emptyView.setTextColor(context.getResources().getColor(R.color.setting_page_textview_color));
        emptyView.setTag(emptyViewTag);

        // The completed tab shows first, or the empty notice when nothing has finished.
        if(completedData.size() == 0)
            contentLayout.addView(emptyView);
        else
            contentLayout.addView(completedList);
        viewMode = ViewMode.COMPLETED_VIEW;
        this.addView(contentLayout);

    }
    
    private void loadLists() {
        // Both lists are cleared first, so a reload replaces rows instead of appending them. A row
        // goes to completedData only when its state equals the ordinal of DOWNLOAD_FINISH, so a
        // paused row lands in the start list.
        completedData.clear();
        startData.clear();
        List list = queryDownloads();
        for (int i = 0; i < list.size(); i++) {
            DownloadData data = (DownloadData) list.get(i);
            if (data.state == DownloadState.DOWNLOAD_FINISH.ordinal()) {
                completedData.add(data);
            } else {
                startData.add(data);
            }
        }
    }
    
    /**
     * Refresh the adapter .
     */
    final void refreshAdapters() {
        // Only the adapter of the current tab is refreshed.
        switch (viewMode) {
        case START_VIEW:
            startAdapter.refresh();
            break;
        case COMPLETED_VIEW:
            completedAdapter.refresh();
            break;
        default:
            break;
        }
    }

    /**
     * Query the downloads of content type 7, ordered by download time.
     * 
     * @return the list
     */
    private List queryDownloads() {
        // The literal 7 is bound as the selection argument, and results are ordered by
        // download.download_time.
        String selection = "download.content_type = ?";
        String[] selectionArgs = new String[] { "7" };
        List downloads = downloadDao.query(selection, selectionArgs,
                " download.download_time ", true);
        return downloads;
    }

    /**
     * Called from removeItem once the current list has emptied.
     */
    final void showEmptyView() {
        contentLayout.removeAllViews();
        contentLayout.addView(emptyView);
    }
    final void showStartList() {
        contentLayout.removeAllViews();
        contentLayout.addView(startList);
    }
    final void showCompletedList() {
        contentLayout.removeAllViews();
        contentLayout.addView(completedList);
    }
    
    @Override
    public void onStartDownloads() {
    }
    
    @Override
    public void onStartDownload(int position, DownloadData data) {
        // The row's state changes only in memory before the start command is sent; nothing here
        // writes it to the database.
        data.state = DownloadState.DOWNLOAD_STARTING.ordinal();
        sendDownloadCommand(data, DownloadType.DOWNLOAD_START);
    }
    
    @Override
    public void onCreateItemMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The long-pressed row index is kept for onItemMenuSelected, which arrives later as a
        // separate callback.
        selectedPosition = info.position;
        // A single Delete entry, with group and id both set to defaultFlag and order 0.
        menu.add(defaultFlag, defaultFlag, 0, R.string.bookmark_context_menu_delete);
    }
    
    @Override
    public boolean onItemMenuSelected(MenuItem item) {
        
        // Nothing is removed unless a position was recorded; false is returned in every case, so
        // the activity's superclass still receives the item.
        if (selectedPosition != -1) {
            switch (item.getItemId()) {
            case defaultFlag:
                removeItem(selectedPosition);
                break;
            }
        }
        
        return false;
    }
    
    @Override
    public void onCompletedDownloads() {
        // Reloads from the database, hands the refilled lists to both adapters, and refreshes only
        // the one that is showing.
        loadLists();
        updateAdapter(completedAdapter, completedData);
        updateAdapter(startAdapter, startData);
        refreshAdapters();

        // Runs on every call, so each call registers the receiver again.
        registerDownloadReceiver();
    }
    
    @Override
    public void onPauseDownload(int position, DownloadData data) {
        data.state = DownloadState.DOWNLOAD_PAUSE.ordinal();
        sendDownloadCommand(data, DownloadType.DOWNLOAD_PAUSE);
    }
    
    @Override
    public void onEditStart() {
    }
    
    @Override
    public void onEditFinish() {
        // Forgets removed items and stops receiving broadcasts; the activity calls this from
        // onStop.
        selectedItems.clear();
        unregisterDownloadReceiver();
    }
    
    @Override
    public void onRefreshList() {
        releaseResources();
    }

    /**
     * Register download receiver.
     */
    public void registerDownloadReceiver() {
        // The receiver only hears broadcasts with this exact action string.
        IntentFilter f = new IntentFilter("CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST_");
        context.registerReceiver(downloadReceiver, f);
    }

    /**
     * Unregister download receiver.
     */
    public void unregisterDownloadReceiver() {
        context.unregisterReceiver(downloadReceiver);
    }

    /**
     * Clear all the resources.
     */
    public void releaseResources() {
        // Each list and adapter is set to null after it is cleared or released; the null checks
        // let a second call pass without error.
        if (startData != null) {
            this.startData.clear();
            this.startData = null;
        }

        if (completedData != null) {
            this.completedData.clear();
            this.completedData = null;
        }

        if (startAdapter != null) {
            this.startAdapter.release();
            this.startAdapter = null;
        }

        if (completedAdapter != null) {
            this.completedAdapter.release();
            this.completedAdapter = null;
        }

    }
}

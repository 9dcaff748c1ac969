/*
 * Screen for searching the local books by the intent's "keyword" extra and showing the matches in
 * a grid with a count hint. onCreate creates the result list and reads the page size, then
 * initView builds the grid and runs refreshData followed by showResults. refreshData pads the
 * results with invalid placeholder items so rows of three and the first page are full, while
 * searchNum keeps the real match count for the hint. When isBackground is set, onResume repeats
 * the search.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索功能
 * 搜索本地全部书籍，然后将符合条件的书籍列表显示给用户
 *
 */
public class LocalSearchActivity extends CMActivity {
    public Context context;

    private GridView resultGrid;

    public BookShelfAdapter bookAdapter;

    OfflineGridAdapter gridAdapter;

    /**
     * An untyped list that holds the DownloadData matches followed by placeholders with isValid
     * false; refreshData replaces it on each search.
     */
    public List resultList;

    private OfflineBookManager offlineManager;

    /**
     * 第一页item的最少个数
     */
    private int minItemCount = 9;

    private TextView resultHint = null;

    private TextView titleText = null;

    private Button backBtn = null;

    /**
     * The number of real matches, taken before padding, so placeholders never inflate the count
     * shown in the hint.
     */
    private int searchNum = 0;

    private String keyword = "";

    /**
     * When true, onResume reruns the search and resets the flag to false.
     */
    boolean isBackground = false;
    protected AdapterView.OnItemClickListener gridviewListener = new SearchResultClickListener(this);

    /*
     * 初始化界面
     */
    private void initView() {
        titleText = (TextView) findViewById(R.id.secondary_title_text);
        titleText.setText(getResources().getString(R.string.local_search));
        backBtn = (Button) findViewById(R.id.secondary_title_back_button);

        resultHint = (TextView) findViewById(R.id.search_result_hint);

        // The adapter is built on the empty list first; refreshData then replaces the list, and
        // showResults hands the new one over through setData.
        gridAdapter = new OfflineGridAdapter(this, resultList);
        resultGrid = (GridView) findViewById(R.id.offline_gridview);
        resultGrid.setAdapter(gridAdapter);
        resultGrid.setFocusable(false);
        disableOverScroll();
        resultGrid.setOnItemClickListener(gridviewListener);
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        refreshData();
        refreshResults();
    }

    /*
     * 刷新数据
     */
    private void refreshData() {
        Logger.debug("LocalSearch", "refreshData");
        resultList.clear();
        offlineManager = OfflineBookManager.getInstance(this);
        // The keyword comes from the intent and is null when the "keyword" extra is missing.
        resultList = offlineManager.searchBooks(keyword);
        searchNum = resultList.size();
        // 每行3个，不足一行时用空白item补齐
        if (resultList.size() % 3 == 1) {
            for (int i = 0; i < 2; i++) {
                DownloadData item = new DownloadData();
                item.isValid = false;
                resultList.add(item);
            }
        } else if (resultList.size() % 3 == 2) {
            DownloadData item = new DownloadData();
            item.isValid = false;
            resultList.add(item);
        }

        //补齐第一页个数
        while (resultList.size() < minItemCount) {
            DownloadData item = new DownloadData();
            item.isValid = false;
            resultList.add(item);
        }
    }

    /**
     * 把获取到的数据加入列表
     */
    private void refreshResults() {
        showResults();
    }

    /**
     * 显示列表和搜索结果提示
     */
    public void showResults() {
        resultGrid.setVisibility(View.VISIBLE);
        gridAdapter.setData(resultList);
        // The adapter is assigned again after setData, so the grid rebuilds from the new list.
        resultGrid.setAdapter(gridAdapter);
        if (searchNum > 0) {
            String localSearchResultText1 = LocalSearchActivity.this.getString(R.string.local_search_result_text_1);
            String localSearchResultText2 = LocalSearchActivity.this.getString(R.string.local_search_result_text_2);
            // With 4 matches the hint reads text 1, a space, 4, a space, then text 2.
            resultHint.setText(localSearchResultText1 + " " + searchNum + " " + localSearchResultText2);
        } else {
            resultHint.setText(getString(R.string.search_result_empty));
        }
    }

    /**
     * 设置不可以滑动超过顶部或底部
     */
    public void disableOverScroll() {
        // setOverScrollMode exists only from API level 9, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 9)
            resultGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.local_search);
        this.context = this;
        bookAdapter = new BookShelfAdapter(this);
        // The list must exist before initView, because refreshData calls clear on it.
        resultList = new ArrayList();
        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
        GridLayoutConfig config = new GridLayoutConfig(context);
        // Replaces the default of 9 with the page size from the grid layout configuration, before
        // initView pads to it.
        minItemCount = config.getPageItemCount();
        initView();
        Logger.trace("LocalSearch", "onCreate");
    }

    @Override
    protected void onDestroy() {
        // References are dropped before super.onDestroy; no method here may run after this point.
        resultGrid = null;

        context = null;
        offlineManager = null;
        bookAdapter = null;

        gridAdapter = null;
        resultList = null;
        resultHint = null;
        backBtn = null;
        Logger.trace("LocalSearch", "onDestroy");
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // The reload runs before the flag is reset and before super.onResume.
        if (isBackground) {
            loadAndRefresh();
            isBackground = false;
        }
        Logger.trace("LocalSearch", "onResume");
        super.onResume();
    }

    private void loadAndRefresh() {
        refreshData();
        refreshResults();
    }
}

/*
 * Gives the chapter list a pager: the previous and next buttons forward straight to the
 * PageChangeListener, while the spinner lists pages 1 to the total and reports a pick together
 * with the current page size. The bar's own state, currentPage and pageSize, is set by setPage,
 * and showPage mirrors it into the spinner. The spinner is disabled offline unless the content
 * type is "1".
 */
package com.obletec.bplusc.reader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.norsavio.client.R;

/**
 * The chapter list's page bar: previous, the page chosen from a list of all pages, and next.
 * Offline only a downloaded text book (content type "1") can be paged by jumping.
 */
public class PageBar extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final PageChangeListener listener;
    private final Button prevButton;
    private final Button nextButton;
    private final Spinner pageSpinner;
    private final TextView totalText;
    private final ArrayAdapter<Integer> pages;
    private int currentPage = 1;
    /**
     * This is the number of items per page reported with a picked page, until setPage supplies the
     * real count.
     */
    private int pageSize = 20;
    private int orientation = 1;
    private String contentType;
    private boolean online = true;

    public PageBar(Context context, PageChangeListener listener) {
        super(context);
        this.listener = listener;
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xffe0e0e0);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        prevButton = new Button(context);
        prevButton.setText(R.string.page_bar_prev);
        prevButton.setOnClickListener(this);
        addView(prevButton);
        pages = new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item);
        pages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pageSpinner = new Spinner(context);
        pageSpinner.setAdapter(pages);
        pageSpinner.setOnItemSelectedListener(this);
        addView(pageSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalText = new TextView(context);
        addView(totalText);
        nextButton = new Button(context);
        nextButton.setText(R.string.page_bar_next);
        nextButton.setOnClickListener(this);
        addView(nextButton);
    }

    /**
     * 1 portrait, 2 landscape: landscape gives the bar more room at its ends.
     */
    public void setScreenOrientation(int orientation) {
        this.orientation = orientation;
        // The 8dp end padding is multiplied by the orientation value: at density 2, portrait gives
        // 16 pixels and landscape 32.
        int padding = (int) (8 * getResources().getDisplayMetrics().density) * orientation;
        setPadding(padding, 0, padding, 0);
    }

    public void setScreenInfo(int width, float density) {
        setMinimumWidth(width);
        // Keeps the bar at least the screen width and 48dp tall, which is 96 pixels at density 2.
        setMinimumHeight((int) (48 * density));
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
        updateSpinner();
    }

    public void setOnline(boolean online) {
        this.online = online;
        updateSpinner();
    }

    private void updateSpinner() {
        pageSpinner.setEnabled(online || "1".equalsIgnoreCase(contentType));
    }

    public void setTotalPageNum(int total) {
        // Rebuilds the list as 1 to total; a total of 0 leaves it empty and shows "/0", and
        // showPage then selects nothing.
        pages.clear();
        for (int i = 1; i <= total; i++) {
            pages.add(i);
        }
        totalText.setText("/" + total);
        showPage();
    }

    /**
     * Shows page as the current page, of count items from start.
     */
    public void setPage(int start, int count, int page) {
        pageSize = count;
        currentPage = page;
        showPage();
    }

    /**
     * Moves the bar to the page about to be loaded.
     */
    public void loadPage(int start, int count, int page) {
        setPage(start, count, page);
    }

    private void showPage() {
        // Page 3 selects spinner position 2; a page outside the list leaves the spinner where it
        // was.
        if (currentPage >= 1 && currentPage <= pages.getCount()) {
            pageSpinner.setSelection(currentPage - 1, false);
        }
    }

    /**
     * The page shown, from 1.
     */
    public int getCurrentTab() {
        return currentPage;
    }

    public void setButtonsEnabled(boolean prev, boolean next) {
        prevButton.setEnabled(prev);
        nextButton.setEnabled(next);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the previous button counts as next, since only the two buttons
        // use this listener.
        if (v == prevButton) {
            listener.onPrevPage();
        } else {
            listener.onNextPage();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A programmatic selection from showPage also lands here, but currentPage is already set,
        // so it matches and is ignored; only a different pick, such as position 4 while on page 2,
        // reports page 5.
        if (position + 1 != currentPage) {
            listener.onPageSelected(position + 1, pageSize);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A block of a page: its view is rootView, made by inflateView, with the contentView of
 * createView under it. The constructor makes both, so a subclass reads them right after super().
 * The title, flag and image address are the block's heading, which each subclass lays out in its
 * own view.
 */
public class BaseSearchView {
    protected Context hostContext;

    protected Activity activity;

    protected LayoutInflater inflater;

    protected LinearLayout rootView;

    protected View contentView;

    protected BaseAdapter listAdapter;

    public BaseSearchView(Context context, String title, boolean flag, String imageUrl) {
        hostContext = context;
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        inflateView();
        createView();
        if (contentView != null) {
            rootView.addView(contentView);
        }
    }

    public BaseSearchView(Context context, String title, boolean flag) {
        this(context, title, flag, null);
    }

    protected void inflateView() {
        rootView = new LinearLayout(hostContext);
        rootView.setOrientation(LinearLayout.VERTICAL);
    }

    protected void createView() {
    }

    public View getView() {
        return rootView;
    }

    /**
     * Called when the block comes on screen.
     */
    public void onShown() {
    }

    /**
     * Frees what the block holds while its view stays.
     */
    public void release() {
    }

    /**
     * Drops the block's views; it is not shown again.
     */
    public void recycle() {
        release();
        rootView = null;
        contentView = null;
        listAdapter = null;
    }
}

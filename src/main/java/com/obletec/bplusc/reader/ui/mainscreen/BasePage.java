package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingHintView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.norsavio.client.R;

import java.util.HashMap;

/**
 * A page of MainScreen: a frame over which the page lays its loading hints (the quote hint while
 * the first content loads, the plain hint while a request runs). Subclasses load their content in
 * onResume and answer refresh and activity results.
 */
public abstract class BasePage extends FrameLayout implements PageLifecycle {
    protected SuperAbstractActivity mParent;
    private LogionLoadingHintView logionHintView;
    private LoadingHintView loadingHintView;

    public BasePage(Context context, SuperAbstractActivity parent) {
        super(context);
        mParent = parent;
    }

    public void showLogionLoadingHintView() {
        if (logionHintView == null) {
            logionHintView = (LogionLoadingHintView) LayoutInflater.from(getContext()).inflate(
                    R.layout.logion_loading_data_hint, null);
        }
        if (logionHintView.getParent() == null) {
            addView(logionHintView);
        }
    }

    public void hideLogionLoadingHintView() {
        if (logionHintView != null && logionHintView.getParent() != null) {
            logionHintView.stopLoading();
            removeView(logionHintView);
        }
    }

    public void showLoadingHint() {
        if (loadingHintView == null) {
            loadingHintView = (LoadingHintView) LayoutInflater.from(getContext()).inflate(
                    R.layout.loading_data_hint, null);
        }
        if (loadingHintView.getParent() == null) {
            addView(loadingHintView);
            loadingHintView.startLoading();
        }
    }

    public void hideLoadingHint() {
        if (loadingHintView != null && loadingHintView.getParent() != null) {
            loadingHintView.stopLoading();
            removeView(loadingHintView);
        }
    }

    /**
     * Hides the cancel prompt of a loading page, if the page shows one.
     */
    public void hideCancelView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof LoadingCancelView) {
                ((LoadingCancelView) getChildAt(i)).hide();
            }
        }
    }

    public abstract void refresh();

    /**
     * @return true when the page handled the result of an activity it started
     */
    public abstract boolean handleResult(int requestCode);

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setResumed(boolean resumed) {
    }

    @Override
    public void savePageVariables() {
    }

    @Override
    public void updatePageVariables(HashMap data) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }
}

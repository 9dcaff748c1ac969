/*
 * Shows a DMView as the whole screen, without a title bar, and passes lifecycle and context-menu
 * callbacks on to it. Resume, pause and stop reach the view's matching listener hooks. Restart
 * makes it reload its lists and register its broadcast receiver again, and destroy makes it drop
 * its lists and adapters.
 */
package com.obletec.bplusc.downloadmanager;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;

/**
 * Download manager activity.
 * 
 */
public class DMActivity extends CMActivity {

    /**
     * Download manager view.
     */
    private DMView view;

    /**
     * Inits the view.
     */
    private void initView() {
        view = new DMView(this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The view handles the Delete entry first; its return value is ignored and the superclass
        // decides the result.
        view.onItemMenuSelected(item);
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView below, because the window feature is requested
        // before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView();
        setContentView(view);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        view.onCreateItemMenu(menu, v, menuInfo);
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    @Override
    protected void onDestroy() {
        view.onRefreshList();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        view.onEditStart();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        view.onCompletedDownloads();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        view.onStartDownloads();
        super.onResume();
    }

    @Override
    protected void onStop() {
        view.onEditFinish();
        super.onStop();
    }
}

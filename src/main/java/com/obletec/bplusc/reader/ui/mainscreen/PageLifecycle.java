package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 * A page that MainScreen shows: it follows the screen's lifecycle and context menu, and keeps
 * its state per tab through savePageVariables/updatePageVariables (the tab's data map).
 */
public interface PageLifecycle {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void setResumed(boolean resumed);

    void sendRequest();

    void savePageVariables();

    void updatePageVariables(HashMap data);

    boolean onContextItemSelected(MenuItem item);

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
}

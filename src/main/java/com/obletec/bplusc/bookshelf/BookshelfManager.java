package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.util.Logger;

/**
 * Runs the launcher's main screen: its start (signing in as the user did last time, which then
 * syncs the shelf), the pages it opens and the views it shows.
 */
public class BookshelfManager {
    private static BookshelfManager instance;

    private LocalMainActivity activity;

    private BookshelfManager(LocalMainActivity activity) {
        this.activity = activity;
    }

    /**
     * context is the launcher.
     */
    public static synchronized BookshelfManager getInstance(Context context) {
        if (instance == null || instance.activity != context) {
            instance = new BookshelfManager((LocalMainActivity) context);
        }
        return instance;
    }

    /**
     * Signs in as the user did last time.
     */
    public void start() {
        Context app = activity.getApplicationContext();
        NetStateManager.init(app);
        LoginModel.initialize(app);
        LoginModel.getInstance().autoLogin(activity, false, null);
    }

    /**
     * A start by SMS wake-up opens what the message asks for; the main screen's own start waits
     * until the wake-up dialog is dismissed (reload).
     */
    public void handleSmsIntent(Intent intent) {
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public void reload() {
        start();
    }

    public void openIntent(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Shows a view as the launcher's content.
     */
    public void showView(View view) {
        activity.contentContainer.addView(view);
    }

    /**
     * A screen the launcher opened came back with resultCode; the shelf reloads on resume.
     */
    public void onResult(int resultCode) {
        Logger.debug("BookshelfManager", "result " + resultCode);
    }

    public void release() {
        instance = null;
        activity = null;
    }
}

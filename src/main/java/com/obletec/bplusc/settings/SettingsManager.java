/*
 * Holds the signed-in user's settings reply in one Handler: refresh sends a settings request with
 * this handler as its receiver, and handleMessage keeps a good reply until clear releases it.
 */
package com.obletec.bplusc.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.SettingPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;

/**
 * The signed-in user's settings as the server keeps them: refresh fetches them after a login,
 * clear forgets them at logout.
 */
public class SettingsManager extends Handler {
    private static SettingsManager instance;

    private final Context context;
    private ResponseData userSettings;

    private SettingsManager(Context context) {
        // Only the application context is kept, so the lazily made instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public void refresh() {
        new SettingPresenter(context, this).sendRequest(null);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only a what-45 reply with arg1 0 and a ResponseData payload replaces the settings; any
        // other message leaves the old ones.
        if (msg.what == 45 && msg.arg1 == 0 && msg.obj instanceof ResponseData) {
            userSettings = (ResponseData) msg.obj;
        }
    }

    public static synchronized void clear() {
        // Does nothing when no instance exists yet or no reply is held.
        if (instance != null && instance.userSettings != null) {
            instance.userSettings.release();
            instance.userSettings = null;
        }
    }
}

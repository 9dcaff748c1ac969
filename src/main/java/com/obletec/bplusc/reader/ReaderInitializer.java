package com.obletec.bplusc.reader;

import android.app.Activity;

import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginHelper;

/**
 * Starts a reader's session: the user is signed in (or asked to sign in) before the callback runs.
 */
public class ReaderInitializer {
    public ReaderInitializer(Activity activity, LoginTask callback) {
        LoginHelper.login(activity, callback);
    }
}

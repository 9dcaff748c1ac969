package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;

/**
 * Stand-in for the usage-analytics service: a plain no-op that records nothing and sends
 * nothing, so the pages that report events can run.
 */
public class CMAnalysisHandler {
    private static CMAnalysisHandler instance;

    public static synchronized CMAnalysisHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CMAnalysisHandler();
        }
        return instance;
    }

    public CMAnalysisHandler getClientAnalysisHandler() {
        return this;
    }

    public void onEBookEventConsumeClickLoginSuccess() {
    }

    public void onEBookEventConsumeClickLoginCansel() {
    }

    public void onEBookEventConsumeClickLoginFail() {
    }

    public void onEBookEventConsumeClickLogout() {
    }
}

package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * The store's book main page, told when its search box takes the focus. No main page registers
 * itself yet, so getInstance() answers null.
 */
public class MainScreenHolder {
    private static MainScreenHolder instance;

    public static MainScreenHolder getInstance() {
        return instance;
    }

    public void onFocusGained() {
    }
}

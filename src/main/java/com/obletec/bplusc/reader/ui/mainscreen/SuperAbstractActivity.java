package com.obletec.bplusc.reader.ui.mainscreen;

import com.obletec.bplusc.app.CMActivity;

/**
 * A main screen of the store: it hosts pages and is never closed by them (a page's "close" or
 * "go back" stops at it).
 */
public abstract class SuperAbstractActivity extends CMActivity {
}

/*
 * Main-screen content view whose createView inflates the local_main layout with the activity's
 * layout-inflater service and returns the inflated root.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obletec.bplusc.reader.ui.mainscreen.MainScreenContentView;
import com.norsavio.client.R;

class LocalMainView extends MainScreenContentView {
    final LocalMainActivity activity;

    LocalMainView(LocalMainActivity a, Context c) {
        super(c);
        activity = a;
    }

    @Override
    public View createView() {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(inflater);
        // The view is inflated with no parent, so it is attached only when a caller adds it.
        View rootView = mInflater.inflate(R.layout.local_main, null);
        return rootView;
    }
}

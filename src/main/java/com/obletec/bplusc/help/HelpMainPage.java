/*
 * Shows the help topic list: ten fixed titles from string resources, each opening HelpPage through
 * HelpItemClickListener. A static reference makes each new instance finish the one before it in
 * onCreate, and onDestroy clears that reference.
 */
package com.obletec.bplusc.help;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.controls.BlockListView;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.R;

import java.util.ArrayList;

public class HelpMainPage extends CMActivity {
    private BlockListView listView;
    private HelpItemAdapter adapter;
    ArrayList items;

    /**
     * The most recently created instance; onDestroy clears it only if it still points here, so an
     * older instance destroyed late can't clear a newer one.
     */
    private static HelpMainPage currentInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppConfig.init(this);
        setContentView(R.layout.help_main);

        if (currentInstance != null && currentInstance != this) {
            currentInstance.finish();
            currentInstance = null;
        }
        
        currentInstance = this;

        initItems();
        initViews();
    }

    private void initItems() {
        // This order is the order of HelpPage's pages, since the clicked position selects the
        // page.
        items = new ArrayList();
        items.add(getString(R.string.help_software));
        items.add(getString(R.string.help_opreate));
        items.add(getString(R.string.help_set));
        items.add(getString(R.string.help_personal));
        items.add(getString(R.string.help_paid));
        items.add(getString(R.string.help_payway));
        items.add(getString(R.string.help_protocal));
        items.add(getString(R.string.help_copright));
        items.add(getString(R.string.help_complain));
        items.add(getString(R.string.help_private));
        // The adapter is built here, before initViews attaches it to the list.
        adapter = new HelpItemAdapter(this, items);
    }

    private void initViews() {
    	Logger.debug("HelpMainPage", "4");
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);

        TextView title = (TextView) findViewById(R.id.secondary_title_text);
        title.setText(R.string.title_help);

        final Button returnButton = (Button) findViewById(R.id.secondary_title_back_button);
        returnButton.setOnClickListener(new MainPageBackListener(this));

        listView = (BlockListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HelpItemClickListener(this));

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes the activity on the press, then the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        int keycode = event.getKeyCode();
        // Menu is consumed so no options menu opens.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }
}

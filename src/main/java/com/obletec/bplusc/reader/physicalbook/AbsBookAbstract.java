package com.obletec.bplusc.reader.physicalbook;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.block.IntroductionBlock;
import com.obletec.bplusc.view.BaseSearchView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.norsavio.client.R;

import java.util.ArrayList;

/**
 * Base of a book's page in the store: a title bar over the page's blocks, which a subclass builds
 * from the book the store sent. Its extras name the book: SpecialArea_ID (the catalog),
 * CONTENT_ID_TAG, PAGE_ID_TAG and BLOCK_ID_TAG. The MENU key opens the page's menu panel.
 */
public abstract class AbsBookAbstract extends CMActivity {
    protected Context context;
    /** A load still running, which a new load cancels. */
    protected Loader loader;
    /** Set while the page's data is being loaded. */
    protected boolean loading;
    protected String catalogId;
    protected String contentId;
    protected String pageId;
    protected String blockId;
    protected final ArrayList<BaseSearchView> blocks = new ArrayList<BaseSearchView>();
    protected IntroductionBlock introductionBlock;
    /** The view that scrolls the blocks (content) inside. */
    protected View parent;
    protected ScrollView content;
    /** The page: title bar, then the blocks. */
    protected LinearLayout container;
    private LinearLayout blockLayout;
    /** Entries in the page's content sections. */
    protected int contentCount;
    protected TextView titleView;
    protected CenterMenuPanel menuPanel;
    protected CenterMenuItem menuItem;
    protected int menuCode;
    protected WindowManager.LayoutParams layoutParams;

    /** A load that can be cancelled before it finishes. */
    protected interface Loader {
        boolean isFinished();

        void cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        catalogId = getIntent().getStringExtra("SpecialArea_ID");
        contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        pageId = getIntent().getStringExtra("PAGE_ID_TAG");
        blockId = getIntent().getStringExtra("BLOCK_ID_TAG");
    }

    /**
     * Makes the page's views: the title bar and, under it, the scrolling block list.
     */
    protected void initMainScreen() {
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        View title = LayoutInflater.from(this).inflate(R.layout.common_secondary_title, container, false);
        container.addView(title);
        titleView = (TextView) title.findViewById(R.id.secondary_title_text);
        title.findViewById(R.id.secondary_title_back_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        title.findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.GONE);
        content = new ScrollView(this);
        blockLayout = new LinearLayout(this);
        blockLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(blockLayout);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(content);
        parent = frame;
    }

    /** Fills blocks with the page's blocks, in order. */
    protected abstract void buildBlocks();

    /** Shows the book's name in the title bar. */
    protected void refreshHeader() {
    }

    /** Makes the menu panel of a loaded page (menuPanel, layoutParams). */
    protected abstract void showLoginPopup();

    /** Makes the menu panel of a page not loaded yet. */
    protected abstract void showPopup();

    /**
     * Shows the page built anew from the data loaded.
     */
    void showBlocks() {
        if (container == null) {
            initMainScreen();
        }
        for (BaseSearchView block : blocks) {
            block.recycle();
        }
        blocks.clear();
        contentCount = 0;
        blockLayout.removeAllViews();
        buildBlocks();
        for (BaseSearchView block : blocks) {
            blockLayout.addView(block.getView());
        }
        refreshHeader();
        if (container.getParent() == null) {
            setContentView(container);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (menuPanel != null && menuPanel.getParent() != null) {
                menuPanel.dismiss();
            }
            if (container != null) {
                showLoginPopup();
            } else {
                showPopup();
            }
            getWindowManager().addView(menuPanel, layoutParams);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (menuPanel != null && menuPanel.getParent() != null) {
            menuPanel.dismiss();
        }
        for (BaseSearchView block : blocks) {
            block.recycle();
        }
        blocks.clear();
        super.onDestroy();
    }
}

/*
 * Builds a vertical channel menu from an inflated layout, with a side mask drawn over it and a
 * user info line on top. It holds seven items whose tags, drawables and view ids sit in parallel
 * lists that share one index. Construction fills the id lists first and then looks up each item's
 * views by those ids, so all lists must keep the same order and length. A click stores the item's
 * tag, restyles the items, broadcasts a change and hands the tag to the listener. A receiver
 * registered at construction refreshes the info line, and a static bitmap is shared and counted
 * across instances, so release must be called once per instance to unregister the receiver and let
 * the last instance recycle it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.login.LoginModel;
import com.norsavio.client.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Channel Navigation
 * Navigation list of the channels, with the current user's info on top.
 */
public class ChannelNavigationView extends RelativeLayout implements SelectedTabProvider {
    
    /**
     * Used both to register and to unregister the broadcast receiver, so the same context serves
     * both calls; also used for system services and resources.
     */
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * Raw list holding String tags; entries are cast back to String when compared in
     * updateSelection.
     */
    private ArrayList tags = new ArrayList<String>();
    /**
     * This list and the next three are filled by initViews with the views found for index i of the
     * matching id lists.
     */
    private ArrayList<View> itemLayouts = new ArrayList<View>();
    private ArrayList<ImageView> itemImageViews = new ArrayList<ImageView>();
    private ArrayList<ImageView> itemArrowViews = new ArrayList<ImageView>();
    private ArrayList<ImageView> itemDefaultArrowViews = new ArrayList<ImageView>();
    /**
     * This list and the id lists below are filled by initItemIds; entry i of each belongs to tags
     * entry i.
     */
    private ArrayList<Integer> defaultIconIds = new ArrayList<Integer>();
    private ArrayList<Integer> selectedIconIds = new ArrayList<Integer>();
    private ArrayList<Integer> layoutIds = new ArrayList<Integer>();
    private ArrayList<Integer> imageViewIds = new ArrayList<Integer>();
    private ArrayList<Integer> arrowIconIds = new ArrayList<Integer>();
    private ArrayList<Integer> defaultArrowIconIds = new ArrayList<Integer>();
    private IntentFilter intentFilter;
    
    private TextView infoTextView;
    /**
     * Last tag passed to setTag, including search and setting, which leave the highlight
     * unchanged; null until the first call.
     */
    private String currentTag;
    /**
     * Shared by every instance; decoded by the first initViews that finds it null or recycled, and
     * recycled by release when instanceCount reaches zero.
     */
    static private Bitmap    selectedBitmap;
    /**
     * Incremented at the end of initViews and decremented in release; for example, two views built
     * and one released leaves 1, so the bitmap is kept.
     */
    static int instanceCount = 0;
    private int bitmapWidth;

    /**
     * Receives the tag of each clicked item; set through setListener.
     */
    ChannelListener listener;

    /**
     * @param context the context of application
     * @param defStyle not used
     */
    public ChannelNavigationView(Context context, int defStyle) {
        super(context);
        this.context = context;
        // initItemIds must run before initViews, which walks tags and the id lists that
        // initItemIds fills.
        initItemIds();
        initViews();
    }


    /**
     * @param context the context of application
     * @param attrs the view's attributes
     */
    public ChannelNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Same order as the other constructor, for the same reason.
        initItemIds();
        initViews();
    }

    private void initItemIds() {
        // Clearing first keeps each list at exactly seven entries if this runs again on the same
        // instance.
        tags.clear();
        defaultIconIds.clear();
        selectedIconIds.clear();
        layoutIds.clear();
        imageViewIds.clear();
        arrowIconIds.clear();
        defaultArrowIconIds.clear();

        // Item tags, in the order used by every list below: bookshelf, listen, search, myspace,
        // setting, obletec, recentread.
        tags.add("8");
        tags.add("5");
        tags.add("CHANNEL_TAG_SEARCH");
        tags.add("CHANNEL_TAG_MYSPACE");
        tags.add("CHANNEL_TAG_SETTING");
        tags.add("CHANNEL_TAG_OBLETEC");
        tags.add("CHANNEL_TAG_RECENTREAD");

        defaultIconIds.add(R.drawable.channel_navigation_item_bookshelf_default);
        defaultIconIds.add(R.drawable.channel_navigation_item_listen_default);
        defaultIconIds.add(R.drawable.channel_navigation_item_search_default);
        defaultIconIds.add(R.drawable.channel_navigation_item_myspace_default);
        defaultIconIds.add(R.drawable.channel_navigation_item_setting_default);
        defaultIconIds.add(R.drawable.channel_navigation_item_mobile_read_default);
        defaultIconIds.add(R.drawable.channel_navigation_item_recent_default);

        selectedIconIds.add(R.drawable.channel_navigation_item_bookshelf_selected);
        selectedIconIds.add(R.drawable.channel_navigation_item_listen_selected);
        selectedIconIds.add(R.drawable.channel_navigation_item_search_selected);
        selectedIconIds.add(R.drawable.channel_navigation_item_myspace_selected);
        selectedIconIds.add(R.drawable.channel_navigation_item_setting_selected);
        selectedIconIds.add(R.drawable.channel_navigation_item_mobile_read_selected);
        selectedIconIds.add(R.drawable.channel_navigation_item_recent_selected);

        layoutIds.add(R.id.channel_navigation_item_bookshelf_layout);
        layoutIds.add(R.id.channel_navigation_item_listen_layout);
        layoutIds.add(R.id.channel_navigation_item_search_layout);
        layoutIds.add(R.id.channel_navigation_item_myspace_layout);
        layoutIds.add(R.id.channel_navigation_item_setting_layout);
        layoutIds.add(R.id.channel_navigation_item_mobile_read_layout);
        layoutIds.add(R.id.channel_navigation_item_recent_layout);

        imageViewIds.add(R.id.channel_navigation_item_bookshelf_imageview);
        imageViewIds.add(R.id.channel_navigation_item_listen_imageview);
        imageViewIds.add(R.id.channel_navigation_item_search_imageview);
        imageViewIds.add(R.id.channel_navigation_item_myspace_imageview);
        imageViewIds.add(R.id.channel_navigation_item_setting_imageview);
        imageViewIds.add(R.id.channel_navigation_item_mobile_read_imageview);
        imageViewIds.add(R.id.channel_navigation_item_recent_imageview);

        arrowIconIds.add(R.id.channel_navigation_item_bookshelf_arrow_icon);
        arrowIconIds.add(R.id.channel_navigation_item_listen_arrow_icon);
        arrowIconIds.add(R.id.channel_navigation_item_search_arrow_icon);
        arrowIconIds.add(R.id.channel_navigation_item_myspace_arrow_icon);
        arrowIconIds.add(R.id.channel_navigation_item_setting_arrow_icon);
        arrowIconIds.add(R.id.channel_navigation_item_mobile_read_arrow_icon);
        arrowIconIds.add(R.id.channel_navigation_item_recent_arrow_icon);

        defaultArrowIconIds.add(R.id.channel_navigation_item_bookshelf_arrow_icon_default);
        defaultArrowIconIds.add(R.id.channel_navigation_item_listen_arrow_icon_default);
        defaultArrowIconIds.add(R.id.channel_navigation_item_search_arrow_icon_default);
        defaultArrowIconIds.add(R.id.channel_navigation_item_myspace_arrow_icon_default);
        defaultArrowIconIds.add(R.id.channel_navigation_item_setting_arrow_icon_default);
        defaultArrowIconIds.add(R.id.channel_navigation_item_mobile_read_arrow_icon_default);
        defaultArrowIconIds.add(R.id.channel_navigation_item_recent_arrow_icon_default);

        // broadcastReceiver is a field initializer, which Java runs before the constructor body,
        // so it is already set here; each construction registers it once.
        intentFilter = new IntentFilter();
        intentFilter.addAction("AUTHENTICATE_SUCCESS_listenlistencpxy");
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initViews() {
        // unusedViews is declared further down, but as a field initializer it already exists when
        // this runs.
        itemLayouts.clear();
        itemImageViews.clear();
        itemArrowViews.clear();
        itemDefaultArrowViews.clear();
        unusedViews.clear();

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params are set by hand before it is added.
        contentView = inflater.inflate(R.layout.channel_navigation_view, null);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // The mask is added after contentView, so it is drawn on top; it fills the parent, aligns
        // to the right edge and shows the side-mask drawable over the items.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        View maskview = new View(context);
        maskview.setLayoutParams(params);
        maskview.setBackgroundResource(R.drawable.channel_navigation_side_mask);
        addView(contentView);
        addView(maskview);

        // findViewById searches this view's children, so it finds the item views only because
        // contentView was added above.
        infoTextView = (TextView)findViewById(R.id.channel_navigation_item_info_textview);
        // Needs infoTextView, so it must follow the lookup.
        updateInfoText();

        // Index i ties each layout to tags entry i; the tag set on the layout is what the click
        // listener later reads back.
        for (int i=0; i<tags.size(); i++) {
            View itemLayout = findViewById((Integer)layoutIds.get(i));
            itemLayout.setTag(tags.get(i));
            itemLayout.setOnClickListener(itemClickListener);
            ImageView itemIcon = (ImageView)findViewById((Integer)imageViewIds.get(i));
            ImageView itemArrowIconView = (ImageView)findViewById((Integer)arrowIconIds.get(i));
            ImageView itemDefaultArrowIconView = (ImageView)findViewById((Integer)defaultArrowIconIds.get(i));
            itemLayouts.add(itemLayout);
            itemImageViews.add(itemIcon);
            itemArrowViews.add(itemArrowIconView);
            itemDefaultArrowViews.add(itemDefaultArrowIconView);
        }

        Resources resources = getResources();
        // Decoded once for all instances; a later instance reuses it unless release has recycled
        // it.
        if (selectedBitmap == null || selectedBitmap.isRecycled()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.outHeight = resources.getDimensionPixelSize(R.dimen.channel_navigation_bottom_item_height);
            opts.outWidth = bitmapWidth;
            InputStream in = resources.openRawResource(
                    R.drawable.channel_navigation_bottom_background_default);
            // The finally closes the raw stream whether decoding returns or throws; a failure on
            // close is only printed.
            try {
                selectedBitmap = BitmapFactory.decodeStream(in, null, opts);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Counted only after setup finishes, pairing with the decrement in release.
        instanceCount ++;
    }

    /**
     * Appends one suffix to the prefix: the default suffix when not authenticated, the visitor
     * text when authenticated but not logged in, and the catalog id when logged in. A null catalog
     * id leaves the prefix alone; for example, logged in with catalog id "123" shows the prefix
     * followed by "123".
     */
    final void updateInfoText() {
        String infoText = context.getResources().getString(R.string.channel_navigation_item_info_prefix);
        if (LoginModel.getInstance().isAuthenticated()) {
            if (LoginModel.getInstance().isLoggedIn()) {
                String catalogId = LoginModel.getInstance().getCatalogId();
                if (catalogId != null) {
                    // Catalog ids starting with "8" show the URL-decoded MSISDN instead, so "%2B1"
                    // would appear as "+1"; if decoding throws, the text stays prefix only.
                    if (catalogId.startsWith("8")) {
                        try {
                            infoText = infoText + URLDecoder
                                    .decode(LoginModel.getInstance().getEncodedMsisdn(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        infoText = infoText + catalogId;
                    }
                }
            } else {
                infoText = infoText + context
                        .getString(R.string.toast_visitor);
            }
        } else {
            infoText = infoText + context
                    .getString(R.string.channel_navigation_item_info_suffix_default);
        }
        infoTextView.setText(infoText);
    }

    public void release() {
        // Empties the tag and item lists; afterwards updateSelection finds no items to restyle.
        tags.clear();
        defaultIconIds.clear();
        selectedIconIds.clear();
        layoutIds.clear();
        imageViewIds.clear();
        arrowIconIds.clear();
        defaultArrowIconIds.clear();
        itemLayouts.clear();
        itemImageViews.clear();
        itemArrowViews.clear();
        unusedViews.clear();

        // Pairs with the single registration in initItemIds; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered, so
        // release must run once per instance.
        context.unregisterReceiver(broadcastReceiver);
        instanceCount--;
        // Only the last live instance frees the shared bitmap: a count going from 2 to 1 keeps it,
        // and 1 to 0 recycles it and nulls the field so the next initViews decodes a fresh one.
        if (instanceCount == 0) {
            if ( selectedBitmap!=null && !selectedBitmap.isRecycled() ) {
                selectedBitmap.recycle();
            }
            selectedBitmap = null;
        }
    }
    
    /**
     * Created as a field initializer, so it exists before initItemIds registers it; onReceive runs
     * on the main thread, which lets it update the text view.
     */
    private BroadcastReceiver broadcastReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {     
            String action = intent.getAction();
            // Refreshes the user line when authentication succeeds or the user logs out
            // (LoginHelper.logout), because the info text depends on the login state.
            if ("AUTHENTICATE_SUCCESS_listenlistencpxy".equals(action)) {
                updateInfoText();
            }                    
        }
        
    };

    /**
     * Must be set before any item is clicked, because the click handler calls the listener without
     * a null check.
     */
    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }


    /**
     * Search, setting, obletec and recentread never change the highlight, so the previously
     * highlighted item stays. For other tags, the matching item gets the selected look and every
     * other item gets the default look. A tag matching no item leaves every item in the default
     * look.
     */
    public void updateSelection(String tag) {
        if ("CHANNEL_TAG_OBLETEC".equals(tag) || "CHANNEL_TAG_RECENTREAD".equals(tag)
                || "CHANNEL_TAG_SEARCH".equals(tag) || "CHANNEL_TAG_SETTING".equals(tag)) {
            return;
        }

        // Index i pairs each layout, icon and arrow with tags entry i and its drawable ids.
        for (int i=0; i<tags.size(); i++) {
            View itemLayout = (View)itemLayouts.get(i);
            ImageView itemIcon = (ImageView)itemImageViews.get(i);
            ImageView itemArrowIcon = (ImageView)itemArrowViews.get(i);
            ImageView itemDefaultArrowIcon = (ImageView)itemDefaultArrowViews.get(i);
            if (((String)tags.get(i)).equals(tag)) {
                itemLayout.setBackgroundResource(R.drawable.channel_navigation_item_click);
                itemIcon.setBackgroundResource((Integer)selectedIconIds.get(i));
                // The selected look shows the selected arrow and hides the default arrow; the else
                // branch reverses both.
                itemArrowIcon.setVisibility(View.VISIBLE);
                itemDefaultArrowIcon.setVisibility(View.INVISIBLE);
            } else {
                itemLayout.setBackgroundResource(R.drawable.channel_navigation_item_background_default);
                itemIcon.setBackgroundResource((Integer)defaultIconIds.get(i));
                itemArrowIcon.setVisibility(View.INVISIBLE);
                itemDefaultArrowIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getSelectedTag() {
        return currentTag;
    }

    /**
     * Overloads View.setTag(Object) for String arguments, so a String call lands here instead of
     * View's tag storage. It stores the tag, restyles the items, then broadcasts a change for
     * every tag except setting, which is matched ignoring case. For example, "8" highlights the
     * first item and broadcasts, while "CHANNEL_TAG_SEARCH" keeps the old highlight but still
     * broadcasts.
     */
    public void setTag(String tag) {
        currentTag = tag;
        updateSelection(tag);
        if ( "CHANNEL_TAG_SETTING".equalsIgnoreCase(currentTag) ) {
            return;
        }
        Intent  intent = new Intent("CHANNEL_NAVIGATION_CHANGED_PICTURE_listenlistencpxy");
        context.sendBroadcast(intent);
    }

    private ArrayList unusedViews = new ArrayList();
    private OnClickListener itemClickListener = new OnClickListener() {
        public void onClick(View v)
        {
            // v.getTag() returns the tag set in initViews; casting it to String selects this
            // class's setTag, so the highlight is updated before the listener navigates.
            setTag((String)v.getTag());
            listener.navigate((String)v.getTag());
        }
    };
}

package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavio.client.R;

/**
 * The menu panel that a screen adds to its window at the bottom on the MENU key: a grid of items
 * (icon over label, the view tagged with the item tag), or a message with one button. The owner
 * adds it with WindowManager.addView; dismiss, back and MENU take it away again.
 */
public class CenterMenuPanel extends LinearLayout {
    private static final int COLUMNS = 4;

    private Context context;
    private WindowManager windowManager;
    private View.OnClickListener itemClickListener;
    private LinearLayout row;
    private int itemSize;
    private int itemPadding;

    /**
     * An item menu; the three arrays run in parallel.
     */
    public CenterMenuPanel(Context context, int[] icons, int[] labels, String[] itemTags) {
        this(context, 64f, 64f, 4f);
        addItems(icons, labels, itemTags);
    }

    /**
     * A message panel; its button goes to the item click listener.
     */
    public CenterMenuPanel(Context context, int title, int message, int buttonText) {
        this(context, 64f, 64f, 4f);
        setPadding(itemPadding * 3, itemPadding * 3, itemPadding * 3, itemPadding * 3);
        addView(newText(title, 18));
        addView(newText(message, 15));
        Button button = new Button(context);
        button.setText(buttonText);
        button.setOnClickListener(new ItemClick());
        addView(button, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * An empty panel with items of the given size and padding in dp, filled by setMemberMode or
     * setGuestMode (the bookshelf menu).
     */
    public CenterMenuPanel(Context context, float itemWidth, float itemHeight, float padding) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        itemSize = dp(Math.max(itemWidth, itemHeight));
        itemPadding = dp(padding);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private TextView newText(int textId, int size) {
        TextView text = new TextView(context);
        text.setText(textId);
        text.setTextSize(size);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, 0, 0, itemPadding * 2);
        return text;
    }

    private void addItems(int[] icons, int[] labels, String[] itemTags) {
        for (int i = 0; i < itemTags.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            item.setTag(itemTags[i]);
            item.setFocusable(true);
            item.setClickable(true);
            item.setOnClickListener(new ItemClick());
            ImageView icon = new ImageView(context);
            icon.setImageResource(icons[i]);
            item.addView(icon, new LayoutParams(itemSize / 2, itemSize / 2));
            TextView label = new TextView(context);
            label.setText(labels[i]);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            item.addView(label);
            row.addView(item, new LayoutParams(0, itemSize, 1f));
        }
    }

    /**
     * Bookshelf menu for a signed-in user: sync, feedback, help, about, quit.
     */
    public void setMemberMode(int selection) {
        setShelfItems(R.drawable.center_menu_sync, R.string.center_menu_sync, "0");
        setSelection(selection);
    }

    /**
     * Bookshelf menu for a guest: the first item signs in (and then syncs) instead of syncing.
     */
    public void setGuestMode(int selection) {
        setShelfItems(R.drawable.center_menu_login, R.string.center_menu_login, "2");
        setSelection(selection);
    }

    private void setShelfItems(int firstIcon, int firstLabel, String firstTag) {
        removeAllViews();
        addItems(new int[] { firstIcon, R.drawable.center_menu_feedback, R.drawable.center_menu_help,
                R.drawable.center_menu_about, R.drawable.center_menu_quit },
                new int[] { firstLabel, R.string.center_menu_feedback, R.string.center_menu_help,
                R.string.center_menu_about, R.string.center_menu_quit },
                new String[] { firstTag, "3", "5", "38", "6" });
    }

    /**
     * Moves the key focus to the item at index.
     */
    public void setSelection(int index) {
        int count = 0;
        for (int r = 0; r < getChildCount(); r++) {
            View child = getChildAt(r);
            if (child instanceof ViewGroup) {
                ViewGroup items = (ViewGroup) child;
                if (index < count + items.getChildCount()) {
                    items.getChildAt(index - count).requestFocus();
                    return;
                }
                count += items.getChildCount();
            }
        }
    }

    /**
     * The panel spans the screen width.
     */
    public int getPanelWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Takes the panel out of its window, if it is in one.
     */
    public void dismiss() {
        if (windowManager != null && getParent() != null) {
            windowManager.removeView(this);
        }
    }

    /**
     * A touch on the activity while the panel is shown closes the panel and is taken.
     */
    public boolean handleTouch(MotionEvent event, Activity activity) {
        if (getParent() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void release() {
        dismiss();
        removeAllViews();
        itemClickListener = null;
        windowManager = null;
    }

    private class ItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    }
}

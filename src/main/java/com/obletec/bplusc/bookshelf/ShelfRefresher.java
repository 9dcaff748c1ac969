package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obletec.bplusc.config.AppConfig;
import com.norsavio.client.R;

/**
 * Opens the toolbar's popups under the shelf's pull-down header, one at a time: the view mode
 * (filter), the search box and the group order.
 */
public class ShelfRefresher {
    private final SearchPopupCallback callback;
    private PopupWindow popup;

    public ShelfRefresher(SearchPopupCallback callback) {
        this.callback = callback;
    }

    private void show(PopupWindow window, LinearLayout anchor) {
        stop();
        popup = window;
        popup.showAsDropDown(anchor);
    }

    public void showViewMode(Context context, LinearLayout anchor) {
        show(new BookFilterPopup(context, callback), anchor);
    }

    public void showSortMode(Context context, LinearLayout anchor) {
        show(new SearchPopupWindow(context, callback), anchor);
    }

    /**
     * Lists the group orders; a choice is saved and the shelf reloads in that order.
     */
    public void showGroupMode(Context context, LinearLayout anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        int[] names = { R.string.shelf_group_time, R.string.shelf_group_name, R.string.shelf_group_type };
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < names.length; i++) {
            TextView item = new TextView(context);
            item.setText(names[i]);
            item.setTextColor(AppConfig.getShelfGroup() == i ? 0xFF1565C0 : 0xFF212121);
            item.setPadding(24, 24, 24, 24);
            final int group = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.setShelfGroup(group);
                    AppConfig.save();
                    callback.refresh();
                    window.dismiss();
                }
            });
            list.addView(item);
        }
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.resetFilter();
            }
        });
        show(window, anchor);
    }

    /**
     * Closes the popup that is open, if any.
     */
    public void stop() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    /**
     * The pull-down header moved, so the popup under it closes.
     */
    public void finishRefresh() {
        stop();
    }
}

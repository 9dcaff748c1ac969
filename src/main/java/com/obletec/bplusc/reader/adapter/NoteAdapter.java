package com.obletec.bplusc.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The chapter list's notes: each row is a note's text (the map's "noteContent").
 */
public class NoteAdapter extends BaseAdapter {
    private final Context context;
    private final String contentType;
    private ArrayList items;

    public NoteAdapter(Context context, ArrayList items, String contentType) {
        this.context = context;
        this.items = items;
        this.contentType = contentType;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(String.valueOf(((Map) items.get(position)).get("noteContent")));
        return view;
    }
}

/*
 * Feeds a list of strings to a list view, one label row per entry, caching each row's TextView in
 * a HelpItemHolder stored as the row's tag.
 */
package com.obletec.bplusc.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norsavio.client.R;

import java.util.ArrayList;

final class HelpItemAdapter extends BaseAdapter {
    protected ArrayList items;
    protected Context context;
    protected LayoutInflater inflater;

    public HelpItemAdapter(Context context, ArrayList items) {
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater)this.context.
            getSystemService("layout_inflater");
        this.items = items;
    }
    
    protected void bindView(View row, int position) {
        final HelpItemHolder holder = (HelpItemHolder)row.getTag();
        // Items are cast to CharSequence, so the list must hold strings or other text.
        holder.label.setText((CharSequence)items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View row, ViewGroup parent) {
        HelpItemHolder holder;

        // A recycled row already carries its holder; a new row is inflated without attaching, so
        // the list view can add it itself.
        if (null != row) {
            holder = (HelpItemHolder)row.getTag();
        } else {
            holder = new HelpItemHolder();
            row = inflater.inflate(R.layout.myreading_block_item, parent, false);
        }
        
        holder.label = (TextView) row.findViewById(R.id.myreading_block_item_label);

        // The tag must be set before bindView, which reads the holder back from it.
        row.setTag(holder);

        bindView(row, position);

        return row;
    }
}

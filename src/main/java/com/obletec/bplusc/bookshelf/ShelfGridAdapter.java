/*
 * Feeds the shelf grid one cell per DownloadData, placeholders included, with a cover size from a
 * GridLayoutConfig made once when the adapter is built. updateData swaps the list and the edit
 * mode. getView then fills each cell, loading the cover from the image cache and asking stateText
 * for the line under the name.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.R;

import java.io.File;
import java.util.List;

/**
 * The shelf grid's cells: a book's cover, name and progress or download state. The placeholders
 * that fill the last row (isValid false) show an empty cell; in edit mode each book shows its
 * selection box.
 */
public class ShelfGridAdapter extends BaseAdapter {
    private final Context context;
    private final GridLayoutConfig config;
    private List items;
    private boolean editMode;

    public ShelfGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        config = new GridLayoutConfig(context);
    }

    /**
     * It does not itself tell the grid that its data changed.
     */
    public void updateData(List items, boolean editMode) {
        this.items = items;
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // With no list yet the grid is empty rather than failing.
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
        View cell = convertView;
        // Cells are reused, so each view below has its visibility and content set for every
        // position, both ways.
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.bookshelf_grid_item, parent, false);
        }
        DownloadData data = (DownloadData) getItem(position);
        View bookLayout = cell.findViewById(R.id.book_layout);
        CheckBox checkBox = (CheckBox) cell.findViewById(R.id.mCheckBox);
        if (!data.isValid) {
            // INVISIBLE keeps the placeholder the size of a book cell, so the last row stays in
            // line.
            bookLayout.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.GONE);
            return cell;
        }
        bookLayout.setVisibility(View.VISIBLE);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(data.isSelected);

        ImageView cover = (ImageView) cell.findViewById(R.id.book_cover);
        // The cover is sized from the config each time. For example, on a screen 1080 pixels wide
        // at density 3, it is 1080/3 − 72 = 288 pixels wide and 384 high.
        cover.setLayoutParams(new LinearLayout.LayoutParams(config.getCoverWidth(), config.getCoverHeight()));
        Bitmap bitmap = null;
        if (!StringUtils.isEmpty(data.imageUrl)) {
            // The cached file's name is derived from the image url; a missing file, or one
            // BitmapFactory cannot decode, leaves bitmap null, and the default cover is shown.
            File file = new File(DeviceUtil.getImageCacheDir() + DeviceUtil.getImageFileName(data.imageUrl));
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        if (bitmap != null) {
            cover.setImageBitmap(bitmap);
        } else {
            cover.setImageResource(R.drawable.cmcc_bookshelf_defaultbook);
        }
        ((TextView) cell.findViewById(R.id.book_title)).setText(data.contentName);
        ((TextView) cell.findViewById(R.id.book_state)).setText(stateText(data));
        return cell;
    }

    /**
     * A download that is not finished shows its state; any other book its progress.
     */
    private String stateText(DownloadData data) {
        if (data.recordId != LocalBookShelf.currentSelection
                && data.state != DownloadState.DOWNLOAD_FINISH.ordinal()) {
            DownloadState state = DownloadState.values()[data.state];
            // Waiting, paused and failed have their own texts; any other unfinished state shows
            // the download_manage_tab_start text.
            int text = state == DownloadState.DOWNLOAD_WAIT ? R.string.download_manage_status_waitting
                    : state == DownloadState.DOWNLOAD_PAUSE ? R.string.shelf_state_paused
                    : state == DownloadState.DOWNLOAD_FAIL ? R.string.shelf_state_failed
                    : R.string.download_manage_tab_start;
            // With progress "42.5", a paused download reads as the paused text followed by "
            // 42.5%"; an empty progress adds nothing.
            String progress = StringUtils.isEmpty(data.progress) ? "" : " " + data.progress + "%";
            return context.getString(text) + progress;
        }
        // Finished downloads and reading records show the progress text as stored, or nothing when
        // it is null.
        return data.progress == null ? "" : data.progress;
    }
}

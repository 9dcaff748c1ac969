/*
 * Holds one row's child views and is stored as the row's tag for bindView. status and progressBar
 * are set only for rows built for unfinished items.
 */
package com.obletec.bplusc.downloadmanager;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder
{
    ImageView thumbnail;
    TextView title;
    TextView status;
    TextView sizeText;
    ProgressBar progressBar;

    public ViewHolder()
    {
    }
}

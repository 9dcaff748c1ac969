package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.norsavio.client.R;

/**
 * The audio book player's page: title bar, cover, description, progress, controls and volume.
 */
public class ListeningBookReaderView extends FrameLayout {
    public ListeningBookReaderView(Context context) {
        super(context);
        setBackgroundColor(0xfff3f3f3);
        LayoutInflater.from(context).inflate(R.layout.listening_book_player, this);
    }
}

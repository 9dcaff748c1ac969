package com.obletec.bplusc.reader.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * The chapter list's notes: each row is a note's text (the map's "noteContent").
 */
public class NoteAdapter extends BookmarkAdapter {

    public NoteAdapter(Context context, ArrayList items, String contentType) {
        super(context, items, contentType);
    }

    @Override
    protected CharSequence rowText(Object item) {
        return String.valueOf(((Map) item).get("noteContent"));
    }
}

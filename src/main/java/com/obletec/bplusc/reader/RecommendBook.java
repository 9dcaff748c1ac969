package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;

/**
 * Recommends the app (recommend_style 1) or a book (BOOKNAME_TAG, CONTENT_ID_TAG,
 * CHAPTER_ID_TAG) to a friend. For now its page shows what it was opened with.
 */
public class RecommendBook extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ExtrasView(this));
    }
}

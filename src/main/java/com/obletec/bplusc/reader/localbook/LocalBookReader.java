package com.obletec.bplusc.reader.localbook;

import android.os.Bundle;

import com.obletec.bplusc.content.ContentSource;
import com.obletec.bplusc.content.TextFileSource;
import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.reader.book.BookReader;

/**
 * The reader of a text file on the phone (CONTENT_ID_TAG is its path, BOOKNAME_TAG its name): the
 * text reader read not online, with its page (the offline panel), page turning, settings and
 * chapter list, on the file's text (TextFileSource). A file that cannot be read shows the reader's
 * error.
 */
public class LocalBookReader extends BookReader {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("isonline", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ContentSource openSource(PageLoadCallback callback) {
        return new TextFileSource(this, getIntent().getStringExtra("CONTENT_ID_TAG"),
                getIntent().getStringExtra("BOOKNAME_TAG"), callback);
    }
}

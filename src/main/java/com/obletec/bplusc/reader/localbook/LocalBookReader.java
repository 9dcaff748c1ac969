package com.obletec.bplusc.reader.localbook;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ExtrasView;

/**
 * The reader of a text file on the phone (CONTENT_ID_TAG is its path). For now its page shows
 * the file it was opened with.
 */
public class LocalBookReader extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ExtrasView(this));
    }
}

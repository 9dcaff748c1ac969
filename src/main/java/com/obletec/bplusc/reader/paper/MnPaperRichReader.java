package com.obletec.bplusc.reader.paper;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ExtrasView;

/**
 * A newspaper's cover and catalogue page (URL). For now its page shows what it was opened with.
 */
public class MnPaperRichReader extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ExtrasView(this));
    }
}

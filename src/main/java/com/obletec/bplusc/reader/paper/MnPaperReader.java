package com.obletec.bplusc.reader.paper;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ExtrasView;

/**
 * The newspaper reader, for an issue online (URL and its SHARE_CONTENT_* extras) or downloaded
 * (MN_PAPER_FROM_LOCAL_MEB with MN_PAPER_MEB_*). For now its page shows what it was opened with.
 */
public class MnPaperReader extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ExtrasView(this));
    }
}

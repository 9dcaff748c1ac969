package com.obletec.bplusc.reader.paper.pic;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ExtrasView;

/**
 * A newspaper's pictures, online (URL) or from a downloaded issue (MN_PAPER_FROM_LOCAL_MEB,
 * IMAGE_GROUP). For now its page shows what it was opened with.
 */
public class MnPaperPicture extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ExtrasView(this));
    }
}

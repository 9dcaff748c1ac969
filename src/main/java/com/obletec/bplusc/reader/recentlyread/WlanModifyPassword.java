package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ExtrasView;

/**
 * Changes the account's WLAN password, started from the personal page. For now its page shows what
 * it was opened with.
 */
public class WlanModifyPassword extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ExtrasView(this));
    }
}

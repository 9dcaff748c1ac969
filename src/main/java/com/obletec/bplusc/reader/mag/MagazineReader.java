package com.obletec.bplusc.reader.mag;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ExtrasView;

/**
 * The magazine reader. For now its page shows the issue it was opened with (CONTENT_ID_TAG,
 * CHAPTER_NUM_TAG, BOOKNAME_TAG, BIG_LOGO_TAG) and the order and ticket results it is handed.
 */
public class MagazineReader extends CMActivity {
    private static MagazineReader instance;

    private ExtrasView page;

    public static MagazineReader getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        page = new ExtrasView(this);
        setContentView(page);
    }

    public void handleOrderResult(String result, int what, Bundle data, Object response) {
        page.append("\norder: " + result);
    }

    public void handleTicketResult(String result, int what, Object response) {
        page.append("\nticket: " + result);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.norsavio.client.R;

/**
 * Stand-in for the account service's page that changes the account's WLAN password (started from
 * the personal page). The account service is a sign-in service that is not rebuilt; this page only
 * says so and changes nothing.
 */
public class WlanModifyPassword extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setTextColor(0xFF212121);
        text.setBackgroundColor(0xFFFFFFFF);
        text.setText(R.string.account_standin_password);
        setContentView(text);
    }
}

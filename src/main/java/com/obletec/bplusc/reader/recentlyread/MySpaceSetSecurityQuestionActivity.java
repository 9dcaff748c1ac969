package com.obletec.bplusc.reader.recentlyread;

import android.os.Bundle;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.norsavio.client.R;

/**
 * Stand-in for the account service's page that sets the account's security question (started
 * from the personal page). The account service is a sign-in service that is not rebuilt; this
 * page only says so and sets nothing.
 */
public class MySpaceSetSecurityQuestionActivity extends CMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setTextColor(0xFF212121);
        text.setBackgroundColor(0xFFFFFFFF);
        text.setText(R.string.account_standin_security);
        setContentView(text);
    }
}

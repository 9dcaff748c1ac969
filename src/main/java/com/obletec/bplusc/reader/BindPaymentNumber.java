package com.obletec.bplusc.reader;

import android.os.Bundle;

import com.obletec.bplusc.app.CMActivity;

/**
 * Stand-in for the operator's screen that links a phone number to the account for payment. That
 * billing service is not rebuilt: the screen answers at once that no number was linked (result 3).
 */
public class BindPaymentNumber extends CMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(3);
        finish();
    }
}

package com.obletec.bplusc.reader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The plain page of a screen whose own view comes later: what the screen was started with, one
 * extra a line.
 */
public class ExtrasView extends TextView {

    public ExtrasView(Activity activity) {
        super(activity);
        setPadding(24, 24, 24, 24);
        setTextColor(0xFF212121);
        setBackgroundColor(0xFFFFFFFF);
        StringBuilder text = new StringBuilder(activity.getTitle());
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        setText(text);
    }
}

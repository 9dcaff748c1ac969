package com.obletec.bplusc.reader;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsavio.client.R;

/**
 * One chapter of the offer that can be ordered on its own: its name and an order button.
 */
class ChapterButtonItem implements View.OnClickListener {
    final ChapterProductInfo activity;
    final String contentId;
    final String catalogId;
    final String chapterId;
    final String productId;
    final String id;
    private final View view;
    private final TextView textView;
    private final Button button;

    ChapterButtonItem(ChapterProductInfo activity, String contentId, String catalogId, String chapterId,
            String productId, String name, String id) {
        this.activity = activity;
        this.contentId = contentId;
        this.catalogId = catalogId;
        this.chapterId = chapterId;
        this.productId = productId;
        this.id = id;
        view = LayoutInflater.from(activity).inflate(R.layout.subscribe_rate, null);
        textView = (TextView) view.findViewById(R.id.text);
        textView.setText(name);
        button = (Button) view.findViewById(R.id.button);
        button.setFocusable(false);
        button.setOnClickListener(this);
    }

    TextView getTextView() {
        return textView;
    }

    Button getButton() {
        return button;
    }

    View getView() {
        return view;
    }

    /**
     * Orders this chapter.
     */
    @Override
    public void onClick(View v) {
        activity.chapterId = id;
        activity.purchase();
    }
}

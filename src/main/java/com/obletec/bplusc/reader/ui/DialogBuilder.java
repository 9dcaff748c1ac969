package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert dialog: an optional title, a message or a custom view, and one or two buttons
 * below. Each setter returns the dialog, so calls chain. A button without a listener just
 * dismisses the dialog; a listener decides itself whether to dismiss it.
 */
public class DialogBuilder extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private FrameLayout contentFrame;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * @param style a theme resource, or 0 for the default dialog theme
     * @param nButtons 1 shows only the positive button, 2 shows both
     */
    public DialogBuilder(Context context, int style, int nButtons) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setPadding(0, 0, 0, padding);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentFrame = new FrameLayout(context);
        messageView = new TextView(context);
        messageView.setTextSize(16);
        contentFrame.addView(messageView);
        root.addView(contentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.CENTER);
        buttonBar.setPadding(0, padding, 0, 0);
        positiveButton = addButton(buttonBar);
        negativeButton = addButton(buttonBar);
        if (nButtons < 2) {
            negativeButton.setVisibility(View.GONE);
        }
        root.addView(buttonBar);
        setContentView(root);
    }

    private Button addButton(LinearLayout bar) {
        Button button = new Button(getContext());
        button.setOnClickListener(new ButtonClick(null));
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public DialogBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public DialogBuilder setMessage(int messageId) {
        return setMessage(getContext().getText(messageId));
    }

    /**
     * Shows the view in place of the message.
     */
    public DialogBuilder setCustomView(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
        return this;
    }

    public DialogBuilder setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new ButtonClick(listener));
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getText(textId), listener);
    }

    public DialogBuilder setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(new ButtonClick(listener));
        return this;
    }

    public DialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
        return setNegativeButton(getContext().getText(textId), listener);
    }

    /**
     * Hands a click to the caller's listener, or dismisses the dialog when there is none.
     */
    private class ButtonClick implements View.OnClickListener {
        private final View.OnClickListener listener;

        ButtonClick(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            } else {
                dismiss();
            }
        }
    }
}

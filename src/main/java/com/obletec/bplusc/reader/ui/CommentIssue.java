/*
 * Builds a feedback form in code: a title, a multi-line text field and a send button. Send rejects
 * blank text with a toast; otherwise it posts the text as "content" through a feedback presenter.
 * The presenter's reply comes back to this activity's handler. A reply code of 0 thanks the user
 * and closes the screen; any other code is shown through ErrorMessages.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.FeedbackPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.R;

/**
 * The feedback screen: the user's text goes to the store with the feedback request; a good reply
 * closes the screen.
 */
public class CommentIssue extends CMActivity {
    private EditText contentText;

    /**
     * The Handler is created while the activity is constructed on the main thread, so it is bound
     * to the main looper and its replies run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 70) {
                return;
            }
            if (msg.arg1 == 0) {
                Toast.makeText(CommentIssue.this, R.string.comment_issue_sent, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // arg1 is turned into its text because ErrorMessages is looked up by the code as a
                // string; for example, 20068 becomes "20068".
                Toast.makeText(CommentIssue.this, ErrorMessages.getMessage(String.valueOf(msg.arg1)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.center_menu_feedback);
        title.setTextSize(18);
        layout.addView(title);
        contentText = new EditText(this);
        contentText.setHint(R.string.comment_issue_hint);
        contentText.setMinLines(4);
        layout.addView(contentText);
        Button send = new Button(this);
        send.setText(R.string.comment);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentText.getText().toString();
                // Blank text stops here with a toast, before any request is built.
                if (StringUtils.isBlank(content)) {
                    Toast.makeText(CommentIssue.this, R.string.comment_issue_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                Bundle params = new Bundle();
                params.putString("content", content);
                // A new presenter is made for each tap, and the button stays enabled, so each tap
                // sends another request until a success reply closes the screen.
                new FeedbackPresenter(CommentIssue.this, handler).sendRequest(params);
            }
        });
        layout.addView(send);
        setContentView(layout);
    }
}

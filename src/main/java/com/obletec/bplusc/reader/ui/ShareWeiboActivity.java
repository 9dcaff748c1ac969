/*
 * Builds a screen with an editable share text and a send button from the intent extras, and titles
 * it after the chosen service. Sending passes the content id, the text as edited and the service
 * code to a CommentRequest, whose reply comes back to the activity's handler. On success the
 * handler shows a toast and closes the screen; on failure it shows the matching error and leaves
 * the text for another try.
 */
package com.obletec.bplusc.reader.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.CommentRequest;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

/**
 * Shares a text on a book to a microblog service (WEIBO_LIST_TAG: "2" Sina, "3" Tencent, "5"
 * Renren, "1" Shuoke). The user may change the text; it is sent to the store's server as a
 * comment on the content for that service (shareComment), which passes it on.
 */
public class ShareWeiboActivity extends CMActivity implements View.OnClickListener {
    private EditText text;
    private String contentId;
    private String service;
    /**
     * The request reports its outcome in arg1: 0 means the comment was accepted, and any other
     * value is an error code that ErrorMessages turns into a message.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                Toast.makeText(ShareWeiboActivity.this, R.string.comment_issue_sent, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(ShareWeiboActivity.this, ErrorMessages.getMessage(String.valueOf(msg.arg1)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        service = getIntent().getStringExtra("WEIBO_LIST_TAG");
        String bookName = getIntent().getStringExtra("BOOKNAME_TAG");
        String content = getIntent().getStringExtra("CONTENT_TAG");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        text = new EditText(this);
        // The text reads prefix, book name and a space, content, then suffix; a missing book name
        // drops its trailing space too, so with bookName "Tea" and content null it is prefix +
        // "Tea " + suffix.
        text.setText(getString(R.string.share_prefix) + (bookName == null ? "" : bookName + " ")
                + (content == null ? "" : content) + getString(R.string.share_suffix));
        layout.addView(text);
        Button send = new Button(this);
        send.setText(R.string.note_issue_share);
        send.setOnClickListener(this);
        layout.addView(send);
        setContentView(layout);
        if ("2".equals(service)) {
            setTitle(R.string.share_sina);
        } else if ("3".equals(service)) {
            setTitle(R.string.share_tencent);
        } else if ("5".equals(service)) {
            setTitle(R.string.share_renren);
        } else {
            // Any other code, null included, gets the share_shuoke title.
            setTitle(R.string.share_shuoke);
        }
    }

    @Override
    public void onClick(View v) {
        // Only whitespace counts as empty; the text sent below is the untrimmed original.
        if (text.getText().toString().trim().length() == 0) {
            Toast.makeText(this, R.string.note_issue_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle params = new Bundle();
        params.putString("contentId", contentId);
        params.putString("content", text.getText().toString());
        params.putString("type", service);
        new CommentRequest(this, handler).sendRequest(params);
    }
}

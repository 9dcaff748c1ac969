package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norsavio.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;

/**
 * Recommends a book (BOOKNAME_TAG, CONTENT_ID_TAG, CHAPTER_ID_TAG) or the app itself
 * (recommend_style 1) to a friend: the friend's number, typed or taken from the contacts, and the
 * text, which starts as share_prefix + the book's (or the app's) name + share_suffix, are sent as
 * a text message.
 */
public class RecommendBook extends CMActivity implements View.OnClickListener {
    /** The request code of the contacts picker. */
    static final int PICK_CONTACT = 1;

    EditText numberEdit;
    EditText textEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_book);
        numberEdit = (EditText) findViewById(R.id.recommend_number);
        textEdit = (EditText) findViewById(R.id.recommend_text);
        String name = getIntent().getIntExtra("recommend_style", 0) == 1 ? getString(R.string.app_name)
                : getIntent().getStringExtra("BOOKNAME_TAG");
        textEdit.setText(getString(R.string.share_prefix) + (name == null ? "" : name)
                + getString(R.string.share_suffix));
        findViewById(R.id.recommend_pick_contact).setOnClickListener(this);
        findViewById(R.id.recommend_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recommend_pick_contact) {
            startActivityForResult(new Intent(this, PickContactsNew20.class), PICK_CONTACT);
            return;
        }
        String number = numberEdit.getText().toString().trim();
        if (number.length() == 0) {
            Toast.makeText(this, R.string.recommend_number_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        v.setEnabled(false);
        PhoneStateManager.sendSms(this, number, textEdit.getText().toString(),
                new RecommendSendCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null) {
            numberEdit.setText(data.getStringExtra("PICKER_CONTACT_NUMBER"));
        }
    }

    /**
     * The message went (the screen closes) or failed (it stays, to send again).
     */
    void onSent(boolean sent) {
        Toast.makeText(this, sent ? R.string.recommend_sent : R.string.recommend_failed,
                Toast.LENGTH_SHORT).show();
        if (sent) {
            finish();
        } else {
            findViewById(R.id.recommend_send).setEnabled(true);
        }
    }
}

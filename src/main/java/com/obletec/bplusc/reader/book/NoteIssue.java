/*
 * Lets the user write, change or remove a note, sending requests through two presenters whose
 * replies come back through resultHandler to handleResult. For a changed note with an id,
 * submitNote first sends a removal with replacing set, and handleResult saves the new text once
 * that removal succeeds; otherwise the text is saved directly as a comment. A removal on its own
 * ends the screen with result 6 after a toast. A failure clears replacing and shows either an
 * error dialog or a toast. Back with edited text asks before leaving.
 */
package com.obletec.bplusc.reader.book;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.app.LoadingDialog;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.presenter.CommentRequest;
import com.obletec.bplusc.presenter.DeleteUserNotesPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

/**
 * Writes a note on a book, or changes or removes one (extra mIsUpdateFlag "update" with
 * NOTE_ID_TAG and the note's text in NOTE_CONTENT_ID). A note is kept as a comment on the content
 * (shareComment); changing one replaces the old note. A chosen service (weiboType: "2" Sina, "3"
 * Tencent, "5" Renren, "1" Shuoke) may be shared the note afterwards. The screen ends with result 6.
 */
public class NoteIssue extends CMActivity {
    /**
     * Static and shared across instances: the newest screen sets it in onCreate, and onDestroy
     * clears it only if it still points to that instance, so an older screen closing does not
     * erase a newer one's value.
     */
    static Context context;

    String noteText;
    EditText noteEditText;
    /**
     * The same field as noteEditText, under the name the share and scroll listeners use.
     */
    EditText commentEditText;
    String contentId;
    String noteId;
    /**
     * "update" when an existing note is changed, "add" otherwise.
     */
    String operationType;
    /**
     * "space" while the note opened empty, "content" otherwise.
     */
    String contentState;
    /**
     * "0" means no service is chosen. It is sent as the comment request's type, and handleResult
     * offers the share button only when it is not "0".
     */
    String weiboType = "0";
    boolean sinaSelected, tencentSelected, renrenSelected, shuokeSelected;
    View sinaButton, tencentButton, renrenButton, shuokeButton;
    Button removeButton;
    float touchStartY, touchEndY;
    int scrollPosition;
    Handler resultHandler = new NoteIssueResultHandler(this);
    CommentRequest commentPresenter;
    DeleteUserNotesPresenter deletePresenter;
    private Dialog progressDialog;
    /**
     * Set while the old note is removed before its new text is saved.
     */
    private boolean replacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_issue);
        context = this;
        contentId = getIntent().getStringExtra("CONTENT_ID_TAG");
        noteId = getIntent().getStringExtra("NOTE_ID_TAG");
        noteText = getIntent().getStringExtra("NOTE_CONTENT_ID");
        // Any flag other than exactly "update", including a missing one, gives "add", which keeps
        // the remove button hidden and makes submitNote save without removing first.
        operationType = "update".equals(getIntent().getStringExtra("mIsUpdateFlag")) ? "update" : "add";
        contentState = noteText == null || noteText.length() == 0 ? "space" : "content";
        noteEditText = (EditText) findViewById(R.id.note_issue_text);
        commentEditText = noteEditText;
        noteEditText.setText(noteText);
        noteEditText.setOnTouchListener(new ScrollTouchListener(this));
        sinaButton = findViewById(R.id.note_issue_sina);
        sinaButton.setOnClickListener(new NoteIssueSinaToggleListener(this));
        tencentButton = findViewById(R.id.note_issue_tencent);
        tencentButton.setOnClickListener(new NoteIssueTencentToggleListener(this));
        renrenButton = findViewById(R.id.note_issue_renren);
        renrenButton.setOnClickListener(new NoteIssueRenrenToggleListener(this));
        shuokeButton = findViewById(R.id.note_issue_shuoke);
        shuokeButton.setOnClickListener(new ShareToggleClickListener(this));
        removeButton = (Button) findViewById(R.id.note_issue_remove);
        removeButton.setOnTouchListener(new RemoveButtonTouchListener(this));
        if ("update".equals(operationType)) {
            removeButton.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.note_issue_send).setOnClickListener(new NoteIssueSendButtonListener(this));
    }

    /**
     * True only while the dialog is actually showing, so a dialog dismissed by other means counts
     * as no request in progress.
     */
    boolean isRequesting() {
        return progressDialog != null && progressDialog.isShowing();
    }

    void showProgress() {
        // The guard keeps a second progress dialog from being stacked over one that is already
        // showing.
        if (!isRequesting()) {
            progressDialog = LoadingDialog.createProgressDialog(this, "",
                    getString(R.string.boutique_reserve_progress_info), true, false, false);
        }
    }

    private void dismissProgress() {
        // Clearing the field makes isRequesting false, and the next showProgress builds a new
        // dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Saves noteText; a changed note first loses its old text.
     */
    void submitNote() {
        // An update whose noteId is null falls through to a plain save, since there is no old note
        // to remove. replacing is set before sending so that the removal's reply 90 is told apart
        // from a standalone removal.
        if ("update".equals(operationType) && noteId != null) {
            replacing = true;
            // sendNoteRequest uses deletePresenter without a check, so it is created here before
            // the call.
            if (deletePresenter == null) {
                deletePresenter = new DeleteUserNotesPresenter(context, resultHandler);
            }
            sendNoteRequest(3, contentId, noteId);
        } else {
            shareComment(contentId, noteText, weiboType);
        }
    }

    /**
     * Asks whether to remove the note.
     */
    void removeNote() {
        // Nothing is sent until the user answers; the two button listeners decide what follows.
        new AlertDialog.Builder(this).setMessage(R.string.note_manager_delete_alert1)
                .setPositiveButton(R.string.bookstore_reserve_confirm, new NoteIssueSubmitListener(this))
                .setNegativeButton(R.string.bookstore_reserve_cancel, new NoteIssueCancelListener(this))
                .show();
    }

    /**
     * Removes a note (type 3) through deletePresenter.
     */
    void sendNoteRequest(int type, String contentId, String noteId) {
        Bundle params = new Bundle();
        params.putInt("type", type);
        params.putString("contentId", contentId);
        params.putString("noteId", noteId);
        deletePresenter.sendRequest(params);
    }

    /**
     * Keeps text as a comment on the content, for the chosen service.
     */
    void shareComment(String contentId, String text, String type) {
        // Created once and reused, so the save that follows a replacement goes through the same
        // presenter.
        if (commentPresenter == null) {
            commentPresenter = new CommentRequest(context, resultHandler);
        }
        Bundle params = new Bundle();
        params.putString("contentId", contentId);
        params.putString("content", text);
        params.putString("type", type);
        commentPresenter.sendRequest(params);
    }

    /**
     * 90 answers a removal, 91 a saved note.
     */
    void handleResult(String status, int request, ResponseData data) {
        // Any status other than "0" is a failure, whichever request it answers. replacing is
        // cleared so that a later 90 reply is not taken as part of a replacement. For example,
        // "-1" or "7071" opens an error dialog whose listener is given 89, while any other code
        // shows its mapped message as a toast.
        if (!"0".equals(status)) {
            dismissProgress();
            replacing = false;
            if ("-1".equals(status) || "7071".equals(status)) {
                new ErrorDialog(this).show(true, status, new NoteIssueResendListener(this, 89));
            } else {
                Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            }
        } else if (request == 90 && replacing) {
            replacing = false;
            shareComment(contentId, noteText, weiboType);
        } else if (request == 90) {
            dismissProgress();
            Toast.makeText(this, R.string.note_issue_removed, Toast.LENGTH_SHORT).show();
            setResult(6, getIntent());
            finish();
        } else {
            dismissProgress();
            AlertDialog.Builder saved = new AlertDialog.Builder(this).setMessage(R.string.note_issue_saved)
                    .setNegativeButton(R.string.note_issue_done, new NoteIssueDoneListener(this));
            // Done is always offered; Share appears only when a service was chosen.
            if (!"0".equals(weiboType)) {
                saved.setPositiveButton(R.string.note_issue_share, new NoteIssueShareListener(this));
            }
            saved.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when the box is non-empty and differs from the text the screen
        // opened with. An empty or unchanged box exits at once. With no opening text, any typed
        // text counts as changed.
        if (keyCode == KeyEvent.KEYCODE_BACK && noteEditText.getText().length() > 0
                && !noteEditText.getText().toString().equals(getIntent().getStringExtra("NOTE_CONTENT_ID"))) {
            new AlertDialog.Builder(this).setMessage(R.string.note_issue_leave)
                    .setPositiveButton(R.string.setting_alert_ok, new NoteIssueExitListener(this))
                    .setNegativeButton(R.string.setting_alert_cancel, new NoOpDialogClickListener(this))
                    .show();
            // Returning true consumes the key, so the screen stays open until the dialog is
            // answered.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}

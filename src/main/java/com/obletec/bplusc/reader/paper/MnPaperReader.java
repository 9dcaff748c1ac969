/*
 * Shows either a remote paper page or a downloaded issue file in one JSWebView, choosing by the
 * intent each time open runs: from onCreate and again from onNewIntent. For a downloaded issue,
 * unpack extracts the ZIP into a per-issue cache folder and openIssue publishes that folder to
 * MnPaperPicture; onDestroy clears it. For an online page, the share and comment extras are kept
 * in fields that the two LoginTask agents read when LoginHelper.login runs them. The back button
 * and the back key both only run c2b_pressGoBack.js in the page.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginTask;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.ShareWebPage;
import com.obletec.bplusc.web.SimpleWebPage;
import com.norsavio.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The newspaper reader. Online (URL, with SHARE_CONTENT_* and SET_COMMENT_IDS) it shows the
 * paper's page in a JSWebView with the comment and share bar; a vertical swipe shows or hides that
 * bar. Downloaded (MN_PAPER_FROM_LOCAL_MEB with MN_PAPER_MEB_CONTENT_ID, _PATH, _PAPER_NAME) it
 * shows the issue file at MN_PAPER_MEB_PATH: a ZIP archive whose index.html is the issue's first
 * page, beside its other pages and its picture groups (pictures/GROUP/...), unpacked under the
 * app's cache. A page's goBack closes the reader.
 */
public class MnPaperReader extends CMActivity {

    /** Where the issue open in the reader is unpacked; MnPaperPicture reads its picture groups. */
    private static File openIssue;

    /**
     * A single web view reused for every intent; open loads into it again rather than creating a
     * new one.
     */
    JSWebView mWebView;

    private TextView mTitleTextView;

    private MnPaperReaderToolbar toolBarLayout;

    private MnPaperCommentBar mCommentBar;

    /**
     * Set by each open; it decides whether swipes toggle the toolbar and whether onDestroy clears
     * openIssue.
     */
    private boolean fromLocal;

    /**
     * Online page address; null for a downloaded issue, which makes the share button do nothing.
     */
    String mUrl;

    /**
     * The share extras, passed unchanged to ShareWebPage together with mUrl.
     */
    String mShareUrl;

    String mPicUrl;

    String mSR;

    /**
     * Comment ids for PaperUtils.getCommentUrl; null or empty makes the comment button do nothing.
     */
    String mIds;

    /**
     * Least vertical swipe in pixels, the screen width times FLIP_DISTANCE_RATIO; for example, 720
     * px wide gives 144.
     */
    private int flipDistance;

    /**
     * Y of the last ACTION_DOWN, compared with the Y of the following ACTION_UP.
     */
    private float savedY;

    /** The issue open now, unpacked; null when no downloaded issue is open. */
    public static File getOpenIssue() {
        return openIssue;
    }

    /**
     * Handed to LoginHelper.login by the comment button; its execute opens the comment page for
     * the current mIds in SimpleWebPage.
     */
    LoginTask mCommentAgent = new LoginTask() {
        @Override
        public void execute() {
            Intent intent = new Intent(MnPaperReader.this, SimpleWebPage.class);
            intent.putExtra("URL", PaperUtils.getCommentUrl(mIds));
            startActivity(intent);
        }
    };

    /**
     * Handed to LoginHelper.login by the share button; it reads the share fields when it runs, so
     * a later open changes what it shares.
     */
    LoginTask mShareAgent = new LoginTask() {
        @Override
        public void execute() {
            ShareWebPage.open(MnPaperReader.this, mUrl, mShareUrl, mPicUrl, mSR);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, after which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn_paper_readonline);
        // Worked out once from the screen width and not updated later.
        flipDistance = (int) (PaperUtils.getDisplayMetrics(this).widthPixels * PaperConstants.FLIP_DISTANCE_RATIO);

        mTitleTextView = (TextView) findViewById(R.id.secondary_title_text);
        ((Button) findViewById(R.id.secondary_title_back_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.GONE);
        toolBarLayout = (MnPaperReaderToolbar) findViewById(R.id.readerToolbar);
        // The comment bar lives inside the toolbar, so hiding the toolbar hides both buttons.
        mCommentBar = (MnPaperCommentBar) toolBarLayout.findViewById(R.id.bottomtoolbar);
        mCommentBar.setCommentClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mIds != null && mIds.length() > 0) {
                    LoginHelper.login(MnPaperReader.this, mCommentAgent);
                }
            }
        });
        mCommentBar.setShareClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mUrl != null && mUrl.length() > 0) {
                    LoginHelper.login(MnPaperReader.this, mShareAgent);
                }
            }
        });
        mWebView = new JSWebView(this);
        mWebView.setWebViewClient(new PaperPageClient());
        ((FrameLayout) findViewById(R.id.simple_page_content_frameLayout)).addView(mWebView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        // Everything that depends on the intent is set in open, so a new intent reuses the same
        // views.
        open(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the page or issue now shown.
        setIntent(intent);
        open(intent);
    }

    private void open(Intent intent) {
        fromLocal = intent.getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false);
        if (fromLocal) {
            // The online fields are cleared so that the comment and share buttons do nothing while
            // a downloaded issue is shown.
            mUrl = null;
            mIds = null;
            toolBarLayout.setVisibility(View.INVISIBLE);
            mTitleTextView.setText(intent.getStringExtra("MN_PAPER_MEB_PAPER_NAME"));
            File issue = unpack(intent.getStringExtra("MN_PAPER_MEB_PATH"),
                    intent.getStringExtra("MN_PAPER_MEB_CONTENT_ID"));
            // A missing file, a file that is not a ZIP, one without index.html, or any I/O failure
            // all end here.
            if (issue == null) {
                Toast.makeText(this, R.string.paper_issue_unreadable, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Set only after unpack has returned a folder.
            openIssue = issue;
            // The unpacked pages are files of the app, which WebView opens only when allowed.
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.loadUrl("file://" + new File(issue, "index.html").getPath());
            return;
        }
        String url = intent.getStringExtra("URL");
        // With no address there is nothing to show, so the reader closes.
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        mUrl = url;
        mShareUrl = intent.getStringExtra("SHARE_CONTENT_SHARE_URL");
        mPicUrl = intent.getStringExtra("SHARE_CONTENT_PIC_URL");
        mSR = intent.getStringExtra("SHARE_CONTENT_SR");
        mIds = intent.getStringExtra("SET_COMMENT_IDS");
        toolBarLayout.setVisibility(View.VISIBLE);
        // The title is taken from the address by JSWebView.getTitleInUrl.
        mTitleTextView.setText(JSWebView.getTitleInUrl(url));
        mWebView.loadUrl(url);
    }

    /**
     * Unpacks the issue file into the cache; returns the folder, or null when the file is missing
     * or is not an issue (a ZIP archive with index.html).
     */
    private File unpack(String path, String contentId) {
        // A null path, or one that is not a regular file, gives null before any folder is touched.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // The folder is cache/paper/ followed by the content id, or by the file's own name when
        // there is no id, so an issue always unpacks to the same folder; for example,
        // /sdcard/a.meb with no id gives cache/paper/a.meb.
        File dir = new File(getCacheDir(), "paper/" + (contentId != null ? contentId : new File(path).getName()));
        try {
            ZipFile zip = new ZipFile(path);
            try {
                // Checked before extracting, so a ZIP without index.html writes nothing to the
                // cache.
                if (zip.getEntry("index.html") == null) {
                    return null;
                }
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File out = new File(dir, entry.getName());
                    // An entry whose canonical path is not under dir, such as a name starting with
                    // ../, is skipped; the added separator keeps a sibling folder such as
                    // paper/12x from matching paper/12.
                    if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // A directory entry only creates its folder.
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Parent folders are made here because a file's directory entry may come later
                    // or be absent from the archive.
                    out.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    try {
                        OutputStream os = new FileOutputStream(out);
                        try {
                            byte[] buffer = new byte[8192];
                            // Copies in 8192-byte chunks until read reports the end of the entry.
                            for (int n; (n = in.read(buffer)) > 0;) {
                                os.write(buffer, 0, n);
                            }
                        } finally {
                            // The nested finally blocks close the output, the entry stream and the
                            // archive even when a copy fails.
                            os.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // ZipFile reports a file that is not a ZIP with an IOException, so that case also
            // gives null here.
            return null;
        }
        return dir;
    }

    /** The page answers c2b_pressGoBack.js with goBack, which closes the reader. */
    private void goBack() {
        // The script text comes from JSWebView.getJavaScript and runs in the current page as a
        // javascript: URL.
        mWebView.loadUrl("javascript:" + mWebView.getJavaScript("c2b_pressGoBack.js"));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back acts on key up, and the default back handling is not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back on key down keeps the default key-down handling from running, so only
        // onKeyUp acts on the press.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Swipes are watched only for online pages; a downloaded issue's toolbar stays hidden.
        if (!fromLocal) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                savedY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float upY = event.getY();
                // A downward swipe longer than flipDistance shows a hidden toolbar, and an upward
                // one hides a shown toolbar; for example, with 144, a down at 300 and an up at 500
                // shows it.
                if (upY - savedY > flipDistance && toolBarLayout.getVisibility() != View.VISIBLE
                        || savedY - upY > flipDistance && toolBarLayout.getVisibility() == View.VISIBLE) {
                    toolBarLayout.toggleVisibility();
                }
            }
        }
        // Touches always reach the page too; the swipe check only watches them.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Only a reader whose last open was a downloaded issue clears openIssue.
        if (fromLocal) {
            openIssue = null;
        }
        super.onDestroy();
    }
}

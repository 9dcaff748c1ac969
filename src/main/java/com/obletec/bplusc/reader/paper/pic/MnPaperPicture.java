/*
 * Picks its mode once in onCreate from MN_PAPER_FROM_LOCAL_MEB. In local mode it lists the group
 * folder inside the issue that MnPaperReader has open, sorts the files and pages through them with
 * the page bar; each picture is decoded only when it is shown. pictures and current are the state
 * the bar's buttons share. In web mode it loads URL into a JSWebView, and a non-null mWebView is
 * what makes back run the page's c2b_pressGoBack.js instead of closing the activity.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.paper.PaperPageClient;
import com.obletec.bplusc.web.JSWebView;
import com.norsavio.client.R;

import java.io.File;
import java.util.Arrays;

/**
 * A newspaper's pictures. Online, the pictures page at URL in a JSWebView. From a downloaded issue
 * (MN_PAPER_FROM_LOCAL_MEB), the picture group IMAGE_GROUP of the issue open in MnPaperReader
 * (its pictures/IMAGE_GROUP/ files in name order), one picture at a time with previous and next.
 */
public class MnPaperPicture extends CMActivity {

    /**
     * Null in local mode; goBack and the key handlers test it to tell the two modes apart.
     */
    JSWebView mWebView;

    /**
     * The group's picture files, in name order; set only in local mode.
     */
    File[] pictures;

    /**
     * Index of the picture shown, counted from 0.
     */
    int current;

    private ImageView imageView;

    private TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.GONE);
        findViewById(R.id.secondary_title_back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
        FrameLayout content = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        if (getIntent().getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false)) {
            String group = getIntent().getStringExtra("IMAGE_GROUP");
            // Non-null only while MnPaperReader has a downloaded issue open; otherwise the group
            // cannot be found.
            File issue = MnPaperReader.getOpenIssue();
            if (issue != null && group != null) {
                // listFiles gives null when the folder is missing or is not a directory, and that
                // is handled below like an empty group.
                pictures = new File(issue, "pictures/" + group).listFiles();
            }
            if (pictures == null || pictures.length == 0) {
                Toast.makeText(this, R.string.paper_issue_unreadable, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // Files sort by path name as text, so 10.jpg comes before 2.jpg.
            Arrays.sort(pictures);
            ((TextView) findViewById(R.id.secondary_title_text)).setText(group);
            content.addView(createGallery());
            showPicture(0);
        } else {
            String url = getIntent().getStringExtra("URL");
            // With no address there is nothing to show, so the activity closes.
            if (url == null || url.length() == 0) {
                finish();
                return;
            }
            ((TextView) findViewById(R.id.secondary_title_text)).setText(JSWebView.getTitleInUrl(url));
            mWebView = new JSWebView(this);
            mWebView.setWebViewClient(new PaperPageClient());
            content.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mWebView.loadUrl(url);
        }
    }

    private View createGallery() {
        LinearLayout gallery = new LinearLayout(this);
        gallery.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Height 0 with weight 1 gives the picture all the height the page bar leaves.
        gallery.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        View bar = getLayoutInflater().inflate(R.layout.page_bar, gallery, false);
        bar.findViewById(R.id.page_bar_prev).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPicture(current - 1);
            }
        });
        counter = (TextView) bar.findViewById(R.id.page_bar_counter);
        bar.findViewById(R.id.page_bar_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPicture(current + 1);
            }
        });
        gallery.addView(bar);
        return gallery;
    }

    /** Shows the picture at index, kept within the group. */
    void showPicture(int index) {
        // Example with 5 pictures: index -1 gives 0 and index 5 gives 4, so previous on the first
        // and next on the last show the same picture again.
        current = Math.max(0, Math.min(pictures.length - 1, index));
        // Each call decodes the file afresh; a file BitmapFactory cannot read gives null, which
        // leaves the image empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(pictures[current].getPath()));
        // The counter is 1-based, for example 3 / 5 for index 2.
        counter.setText((current + 1) + " / " + pictures.length);
    }

    private void goBack() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:" + mWebView.getJavaScript("c2b_pressGoBack.js"));
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here only in web mode; in local mode the default handling runs and
        // closes the activity.
        return keyCode == KeyEvent.KEYCODE_BACK && mWebView != null || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

/*
 * Shows one help topic as a scrolling block of text. buildPages reads the topic index and title
 * from the launching intent, then assembles ten page strings from string resources in the same
 * order as HelpMainPage's topics. initViews then sets the title and shows the page at that index.
 * Back closes the screen on key release, and a configuration change rebuilds both pages and views
 * so the text comes from resources for the new configuration.
 */
package com.obletec.bplusc.help;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.norsavio.client.R;

import java.util.ArrayList;

public class HelpPage extends CMActivity {
    /**
     * Parent of the text view, reassigned each time initViews runs.
     */
    protected ViewGroup contentParent;

    private TextView contentView;
    private int pageIndex;
    private String pageName;
    private ArrayList pages;
    /**
     * Two full-width spaces put before paragraphs; the deeper closing lines of some pages repeat
     * it several times.
     */
    private String indent = "　　";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_page);
        // Pages must exist before initViews, which picks one by index.
        buildPages();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void buildPages() {
        Intent sender = getIntent();
        // Defaults to 0, the first page, when the intent has no "page" extra.
        pageIndex = sender.getIntExtra("page", 0);
        pageName = sender.getStringExtra("page_name");
        // A fresh list each call, so a rebuild after a configuration change replaces the old pages
        // instead of adding to them.
        pages = new ArrayList();
        // One builder is reused; each page is copied out by toString and then the builder is
        // cleared.
        StringBuilder content = new StringBuilder(500);

        // Page 0: two indented paragraphs each followed by a blank line, then four indented lines.
        content.append(indent).append(getString(R.string.helppage_text_1)).append("\n").append("\n");
        content.append(indent).append(getString(R.string.helppage_text_1_1)).append("\n").append("\n");
        content.append(indent).append(getString(R.string.helppage_text_1_2)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_1_2_1)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_1_2_2)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_1_2_3)).append("\n");
        // Ends with a bare indent and no newline, so the page's last line is blank indent.
        content.append(indent);
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 1: two indented paragraphs each followed by a blank line, then a trailing indent.
        content.append(indent).append(getString(R.string.helppage_text_2)).append("\n").append("\n");
        content.append(indent).append(getString(R.string.helppage_text_3)).append("\n").append("\n");
        content.append(indent);
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 2: seven sections, each a flush-left heading over an indented body, with a blank
        // line between sections and none after the last.
        content.append(getString(R.string.helppage_text_4_4)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_4_4_1)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_4_5)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_4_5_1)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_4_6)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_4_6_1)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_4_7)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_4_7_1)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_4_8)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_4_8_1)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_4_10)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_4_10_1)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_4_11)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_4_11_1));
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 3: three heading and body pairs; newline then indent puts each body on its own
        // indented line.
        content.append(getString(R.string.helppage_text_95)).append("\n").append(indent).append(getString(R.string.helppage_text_96)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_14)).append("\n").append(indent).append(getString(R.string.helppage_text_15)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_18)).append("\n").append(indent).append(getString(R.string.helppage_text_19));
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 4: two heading and body pairs in the same layout as page 3.
        content.append(getString(R.string.helppage_text_20)).append("\n").append(indent).append(getString(R.string.helppage_text_21)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_22)).append("\n").append(indent).append(getString(R.string.helppage_text_23));
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 5: two headings, the first over two indented lines and the second over three.
        content.append(getString(R.string.helppage_text_108)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_109)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_110)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_111)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_112)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_113)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_114));
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 6: five headed groups of indented lines (five, four, five, three and one lines),
        // then two closing lines set far to the right.
        content.append(getString(R.string.helppage_text_24)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_25)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_26)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_27)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_28)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_29)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_30)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_31)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_32)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_33)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_34)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_35)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_36)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_37)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_38)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_39)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_40)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_41)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_42)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_43)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_44)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_45)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_46)).append("\n").append("\n");
        // This extra newline after the blank line leaves two empty lines before the closing lines.
        content.append("\n");
        // Five indents, ten full-width spaces, push the first closing line right; the second uses
        // four indents plus three ordinary spaces.
        content.append(indent).append(indent).append(indent)
                .append(indent).append(indent).append(getString(R.string.helppage_text_47))
                .append("\n");
        content.append(indent).append(indent).append(indent)
                .append(indent).append("   ")
                .append(getString(R.string.helppage_text_48));
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 7: three indented paragraphs each with a blank line, two more lines after an extra
        // empty line, then the same indented closing pair as page 6.
        content.append(indent).append(getString(R.string.helppage_text_49)).append("\n").append("\n");
        content.append(indent).append(getString(R.string.helppage_text_50)).append("\n").append("\n");
        content.append(indent).append(getString(R.string.helppage_text_51)).append("\n").append("\n");
        content.append("\n").append(indent)
                .append(getString(R.string.helppage_text_52)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_53)).append("\n").append("\n");
        content.append("\n").append(indent).append(indent).append(indent)
                .append(indent).append(indent).append(getString(R.string.helppage_text_54))
                .append("\n");
        content.append(indent).append(indent).append(indent)
                .append(indent).append("   ")
                .append(getString(R.string.helppage_text_55));
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 8: an indented lead paragraph, then flush-left lines with one line under a double
        // indent.
        content.append(indent).append(getString(R.string.helppage_text_85)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_86)).append("\n");
        content.append(getString(R.string.helppage_text_87)).append("\n");
        content.append(getString(R.string.helppage_text_88)).append("\n");
        content.append(indent).append(indent).append(getString(R.string.helppage_text_89)).append("\n");
        content.append(getString(R.string.helppage_text_90));
        pages.add(content.toString());

        content.delete(0, content.length());
        // Page 9: an indented lead, three headed sections with one, six and one indented lines,
        // then the two closing lines.
        content.append(indent).append(getString(R.string.helppage_text_56)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_57)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_58)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_59)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_60)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_61)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_62)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_63)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_64)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_65)).append("\n").append("\n");
        content.append(getString(R.string.helppage_text_66)).append("\n");
        content.append(indent).append(getString(R.string.helppage_text_67)).append("\n").append("\n");
        content.append("\n").append(indent).append(indent).append(indent)
                .append(indent).append(indent).append(getString(R.string.helppage_text_68))
                .append("\n");
        content.append(indent).append(indent).append(indent)
                .append(indent).append("   ")
                .append(getString(R.string.helppage_text_69));
        pages.add(content.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on the press; the screen closes on the release in onKeyUp.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        int keycode = event.getKeyCode();
        // Menu is swallowed so no options menu opens here.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every back event is consumed here, but only the key release finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                finish();
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private void initViews() {
        // INVISIBLE hides the bookshelf button but keeps its space in the layout.
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);

        TextView title = (TextView) findViewById(R.id.secondary_title_text);
        title.setText(pageName);

        Button returnButton = (Button) findViewById(R.id.secondary_title_back_button);
        returnButton.setOnClickListener(new HelpPageBackListener(this));

        contentView = (TextView) findViewById(R.id.help_content);
        // The cast is needed because pages is a raw list; pageIndex must be 0 to 9, one of the ten
        // built pages.
        contentView.setText((CharSequence) pages.get(pageIndex));
        contentParent = (ViewGroup) contentView.getParent();

        ScrollView scrollView = (ScrollView)findViewById(R.id.help_scroll);
        scrollView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        buildPages();
        initViews();
    }
}

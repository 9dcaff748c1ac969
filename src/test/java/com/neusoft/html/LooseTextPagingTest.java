/*
 * Loads chapters into the HtmlViewer of a ReadPannel sized 320 by 300 and checks the layout
 * through its public calls: paging the text back out page by page, and touch selection on a
 * laid-out page. Each test starts from a fresh panel built in setUp, so font size, line spacing
 * and layout scale are set before any content loads.
 */
package com.neusoft.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;

import com.neusoft.html.layout.nodes.PageEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Chapters whose text is not all in the body's own paragraphs, and a selection made above the
 * page's first line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LooseTextPagingTest {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 300;
    private ReadPannel panel;
    private HtmlViewer viewer;

    @Before
    public void setUp() {
        panel = new ReadPannel(RuntimeEnvironment.getApplication());
        panel.setFontSize(20);
        panel.setLineSpace(1.35f);
        panel.setLayoutScale(WIDTH, HEIGHT, 16, 16, 16, 16);
        viewer = (HtmlViewer) panel.getLayoutLibrary();
    }

    /** The text of every page from the start, in order. */
    private String allPages() {
        StringBuilder text = new StringBuilder();
        // Each page resumes at the previous page's end in the data; the loop stops once that
        // reaches the content length, and would not stop if a page's end failed to move forward.
        for (int offset = 0; offset < viewer.getLayoutContentLength();) {
            PageEntry page = viewer.nextPage(offset);
            text.append(page.getPageContent());
            offset = page.getEndInData();
        }
        return text.toString();
    }

    @Test
    public void textOutsideTheBodysParagraphsIsPaged() {
        viewer.loadHtmlContent("<html><body>A plain chapter with no paragraph tags at all, "
                + "<span>with a span</span> in it.\n<div><p>A paragraph in a block.</p>"
                + "Loose text in the block.</div><h1>A heading</h1>\n<p>The last paragraph.</p>"
                + "</body></html>", 0);
        // Tags vanish without adding separators, so the block's paragraph, its loose text and the
        // heading run straight into each other; only the source newlines stay.
        String all = "A plain chapter with no paragraph tags at all, with a span in it.\n"
                + "A paragraph in a block.Loose text in the block.A headingThe last paragraph.";
        assertEquals(all.length(), viewer.getLayoutContentLength());
        assertEquals(all, allPages());

        // Content with no tags at all pages as itself.
        viewer.loadHtmlContent("Only text, as the store sends a plain chapter.", 0);
        assertEquals("Only text, as the store sends a plain chapter.", allPages());
    }

    @Test
    public void aSelectionAboveTheFirstLineTakesTheFirstLine() {
        viewer.loadHtmlContent("<html><body><p>Some words to select on the page.</p></body></html>",
                0);
        // The panel needs a measured and laid-out size before a page is set, so the select view
        // has bounds to map the touch into.
        panel.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, WIDTH, HEIGHT);
        panel.setPageContent(viewer.nextPage(0), false);
        HtmlSelectView select = (HtmlSelectView) panel.getChildAt(0);
        select.setDragArea(HtmlSelectView.DRAG_END);
        assertTrue(select.setTouchSelect(new PointF(20, 2)));
        assertEquals("S", select.getSelectedText());
    }
}

/*
 * Builds a ReadPannel with font size, line spacing and equal margins on each side, takes its
 * HtmlViewer, and records the viewer's observer callbacks in events. It then loads a
 * five-paragraph HTML chapter whose expected plain text is assembled in text at the same time. The
 * tests check the counted content length, paging forward and backward over the whole chapter,
 * seeking to an offset, that laid-out lines stay inside the margins without splitting a word, and
 * that drawing a page inks pixels. Native graphics mode lets drawn pixels be read back from a
 * bitmap.
 */
package com.neusoft.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.layout.LayoutInfo;
import com.neusoft.html.layout.nodes.CustomizeNode;
import com.neusoft.html.layout.nodes.PageEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel set up as ContentDisplayView does, and its viewer driven as PageDataProvider does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadPannelTest {
    /**
     * With LEFT and TOP used on both sides, content must fit in x 20..460 and y 30..770.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;
    private static final int LEFT = 20;
    private static final int TOP = 30;

    /**
     * Holds callbacks in arrival order: states as decimal strings and image sources as given in
     * the src attribute.
     */
    private final List<String> events = new ArrayList<String>();
    private ReadPannel panel;
    private HtmlViewer viewer;
    /**
     * Expected decoded text: each paragraph's 55-character sentence appears eight times, once in
     * the paragraph, once in the span and six times in the loop.
     */
    private String text = "";

    @Before
    public void setUp() {
        panel = new ReadPannel(RuntimeEnvironment.getApplication());
        panel.setFontSize(20);
        panel.setLineSpace(1.35f);
        // The same margins are passed for both sides, which the bounds checks in the line test
        // rely on.
        panel.setLayoutScale(WIDTH, HEIGHT, LEFT, TOP, LEFT, TOP);
        viewer = (HtmlViewer) panel.getLayoutLibrary();
        viewer.registHtmlViewerObserver(new HtmlViewerObserver() {
            public void a(int state) {
                events.add("" + state);
            }

            public void a(HtmlImg image) {
                events.add(image.attr("src"));
            }

            // Page callbacks are ignored, so only states and images reach events.
            public void a(PageEntry page) {
            }
        });
        StringBuilder html = new StringBuilder("<html><head><title>One</title></head><body>");
        for (int i = 1; i <= 5; i++) {
            String sentence = "Paragraph " + i + " tells how Tom & Jerry read a long chapter. ";
            // The markup carries the ampersand as an entity while text keeps the raw character, so
            // the length check counts one character per entity.
            html.append("<p>").append(sentence.replace("&", "&amp;"));
            html.append("<span style=\"color:#c00000\">").append(sentence.replace("&", "&amp;"))
                    .append("</span>");
            for (int k = 0; k < 6; k++) {
                html.append(sentence.replace("&", "&amp;"));
                // The first pass adds three copies, covering the paragraph text, the span and the
                // first loop copy; 3 + 5 = 8 per paragraph.
                text += k == 0 ? sentence + sentence + sentence : sentence;
            }
            if (i == 5) {
                // The only image comes after all of paragraph 5's text, so every text offset comes
                // before the image's.
                html.append("<img src=\"img/pic.png\"/>");
            }
            html.append("</p>\n");
        }
        viewer.loadHtmlContent(html.append("</body></html>").toString(), 0);
    }

    @Test
    public void loadCountsContentAndReportsImages() {
        // 55 × 8 × 5 = 2200 text characters plus 7 for the image name gives 2207; the title and
        // the newlines between paragraphs add nothing.
        assertEquals(text.length() + "pic.png".length(), viewer.getLayoutContentLength());
        // A state of 1 must come before the image report and a state of 2 after it.
        assertEquals("[1, img/pic.png, 2]", events.toString());
    }

    @Test
    public void pagesCoverChapterForwardAndBackward() {
        int total = viewer.getLayoutContentLength();
        StringBuilder forward = new StringBuilder();
        boolean image = false;
        int pages = 0;
        // Each page must start exactly where the previous one ended, and the loop ends once an end
        // offset reaches total.
        for (int offset = 0; offset < total; pages++) {
            PageEntry page = viewer.nextPage(offset);
            assertEquals(offset, page.getStartInData());
            assertTrue(page.getEndInData() > offset);
            assertFalse(page.getLines().isEmpty());
            // The joined pages must equal text even though total is 7 larger, so the image takes
            // offsets but adds no page content.
            forward.append(page.getPageContent());
            image |= page.hasImage("pic.png");
            offset = page.getEndInData();
        }
        assertTrue(pages > 1);
        assertTrue(image);
        assertEquals(text, forward.toString());

        String backward = "";
        // Walks back from total, each page ending where the later page started, and prepends its
        // content.
        for (int offset = total; offset > 0;) {
            PageEntry page = viewer.prePage(offset);
            assertEquals(offset, page.getEndInData());
            assertTrue(page.getStartInData() < offset);
            assertFalse(page.getLines().isEmpty());
            backward = page.getPageContent() + backward;
            offset = page.getStartInData();
        }
        assertEquals(text, backward);

        // 2207 / 2 = 1103. This offset lies before the image, so it maps straight into text.
        PageEntry seek = viewer.seekToPageByOffset(total / 2, true);
        assertEquals(total / 2, seek.getStartInData());
        assertTrue(text.startsWith(seek.getPageContent(), total / 2));
    }

    @Test
    public void linesStayInsideTheMarginsAndKeepWordsWhole() {
        PageEntry page = viewer.nextPage(0);
        // Starts as a space so the first line can never fail the split-word check.
        String previous = " ";
        for (Object line : page.getLines()) {
            String lineText = ((CustomizeNode) line).getLayoutInfo().getText();
            // Fails when one line ends with a letter and the next begins with one, which would be
            // a word cut across lines; the message joins both lines with a bar.
            assertFalse(previous + "|" + lineText,
                    Character.isLetter(previous.charAt(previous.length() - 1))
                            && Character.isLetter(lineText.charAt(0)));
            for (Object shape : ((CustomizeNode) line).getChildrenToDraw()) {
                LayoutInfo info = ((CustomizeNode) shape).getLayoutInfo();
                // The 0.01 tolerance absorbs float rounding at the left and right margins; the
                // vertical check has none.
                assertTrue(info.getPosX() >= LEFT - 0.01f);
                assertTrue(info.getPosX() + info.getWidth() <= WIDTH - LEFT + 0.01f);
                assertTrue(info.getPosY() >= TOP && info.getPosY() + info.getHeight() <= HEIGHT - TOP);
            }
            previous = lineText;
        }
    }

    @Test
    public void panelDrawsThePageText() {
        // An exact measure and layout give the panel its full size before it is drawn.
        panel.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, WIDTH, HEIGHT);
        // With no page set, the panel draws nothing over the white background.
        assertEquals(0, inkedPixels());
        panel.setPageContent(viewer.nextPage(0), false);
        // Over 1000 non-white pixels after the first page is set shows that its text was drawn.
        assertTrue(inkedPixels() > 1000);
    }

    /**
     * Draws the panel onto a fresh white 480×800 bitmap and counts every pixel that is not pure
     * white, scanning all 384000.
     */
    private int inkedPixels() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        panel.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    count++;
                }
            }
        }
        return count;
    }
}

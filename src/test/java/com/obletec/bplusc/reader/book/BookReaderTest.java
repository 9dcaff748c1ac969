/*
 * Drives the text reader the way a user reaches it. Each test saves a bookmark, launches the shelf
 * against a fresh StoreServer and opens the reader that a tap on the book starts. It then acts
 * through touch events, volume keys, menu buttons and the indicator bar. open() stores the reader
 * in the field that pageText, text, tap, drag and background all read, so one of them needs that
 * field set first. Native graphics mode is used so text is measured for real and page breaks move
 * with font size and line spacing.
 */
package com.obletec.bplusc.reader.book;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launch;
import static com.obletec.bplusc.AppTestSupport.openBookFromShelf;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.html.layout.nodes.PageEntry;
import com.norsavio.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import stub.StoreServer;

/**
 * The text reader, opened as a user opens it: a tap on a text book read online on the shelf of
 * the launcher, against the store server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTest {
    private StoreServer server;
    private Application app;
    private BookReader reader;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the launcher, taps the book on the shelf and opens the reader it starts. */
    private BookReader open(String contentId, String name, String chapterId, String chapterName)
            throws Exception {
        // Saved as type 1 with 0% progress, giving openBookFromShelf a book under this name to
        // tap.
        BookDatabase.getInstance(app).saveSystemBookmark(contentId, name, 1, chapterId,
                chapterName, null, null, 0, "0%");
        bindNativeService(app);
        LocalMainActivity launcher = launch();
        reader = openBookFromShelf(launcher, name).get();
        return reader;
    }

    private String pageText() {
        // Casts the current page's data to PageEntry to read its text; currentPage must already be
        // set, which each test waits for first.
        return ((PageEntry) reader.currentPage.getPageData()).getPageContent();
    }

    @Test
    public void aShelfTapOpensTheBookOnlineAndItsPagesTurn() throws Exception {
        open("1003", "The Long Road", "100301", "The Valley");
        waitUntil(() -> reader.currentPage != null);
        String first = pageText();
        assertTrue(first, first.startsWith("The road out of the valley"));
        assertEquals("The Valley", text(R.id.reader_chapter_title));
        // Kept so the forward turn can be shown to change the percent label and the back turn to
        // restore it.
        String percent = reader.pageView.percentText;

        // A tap on the page's right third turns forward, on its left third back.
        tap(450);
        String second = pageText();
        assertFalse(second, first.equals(second));
        assertTrue(second, first.length() > 0 && !second.startsWith("The road"));
        assertFalse(percent, percent.equals(reader.pageView.percentText));
        tap(10);
        assertEquals(first, pageText());
        assertEquals(percent, reader.pageView.percentText);

        // A bigger font, from the display panel, lays the page out again and is kept.
        int end = reader.currentPage.getEndInChapter();
        reader.menuController.setVisible(true);
        reader.menuController.onBottomBarClick(ReaderButton.DISPLAYBUTTON, true);
        reader.findViewById(R.id.reader_font_bigger).performClick();
        assertEquals(AppConfig.DEFAULT_FONT_SIZE + 2, AppConfig.getFontSize());
        assertTrue(reader.currentPage.getEndInChapter() < end);
        assertTrue(first.startsWith(pageText()));
    }

    @Test
    public void backBeforeTheNextChapterArrivesLeavesTheLateReplyUnread() throws Exception {
        BookDatabase.getInstance(app).saveSystemBookmark("1003", "The Long Road", 1, "100301",
                "The Valley", null, null, 0, "0%");
        bindNativeService(app);
        ActivityController<BookReader> controller = openBookFromShelf(launch(), "The Long Road");
        reader = controller.get();
        waitUntil(() -> reader.currentPage != null);
        // Moving the indicator to 100 of 100 puts the reader on the chapter's last page, so the
        // volume key below asks for the next chapter.
        reader.indicatorBar.callback.onPageChanged(0, 100);
        // A store that takes the next chapter's request and answers only when it goes away.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Port 0 picked any free loopback port; pointing the server URL at it sends the next
            // chapter's request to a socket that never answers.
            AppConfig.setServerUrl("http://127.0.0.1:" + silent.getLocalPort());
            reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            // accept throws after five seconds if no request comes, failing the test rather than
            // hanging it.
            silent.setSoTimeout(5000);
            Socket request = silent.accept();
            // The reader is destroyed while its request is still open, and only then is the
            // connection closed, so the reply fails after the activity is gone.
            controller.pause().stop().destroy();
            request.close();
        }
        // Gives the failed reply time to come back and reach the main looper; there is no assert,
        // so the test passes when neither this wait nor the idle throws.
        Thread.sleep(300);
        idle(500);
    }

    @Test
    public void turningPastAChapterEndOpensTheNextChapterWithItsImages() throws Exception {
        open("1003", "The Long Road", "100301", "The Valley");
        waitUntil(() -> reader.currentPage != null);
        // The progress bar let go at its end shows the chapter's last page.
        reader.indicatorBar.callback.onPageChanged(0, 100);
        assertEquals("100%", reader.pageView.percentText);
        assertTrue(pageText(), pageText().endsWith("until the first hut came in sight."));

        // The file is named by the hash code of the image path plus .jpg, in the folder holding
        // the default image. It is deleted first so that its existence later proves the new
        // chapter fetched it.
        File image = new File(new File(BookImageLoader.defaultImagePath).getParent(),
                "files/lamp.png".hashCode() + ".jpg");
        image.delete();
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Waits for all three together, so the page is checked only after image loading has ended.
        waitUntil(() -> "100302".equals(reader.chapterId) && image.exists() && !reader.imageLoading);
        assertEquals("The Hut", text(R.id.reader_chapter_title));
        assertTrue(pageText(), pageText().startsWith("The hut had a door"));
        assertTrue(image.exists());
        assertTrue(((PageEntry) reader.currentPage.getPageData()).hasImage(image.getPath()));

        // Back from the chapter's first page: the previous chapter, on its last page.
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        waitUntil(() -> "100301".equals(reader.chapterId));
        assertTrue(pageText(), pageText().endsWith("until the first hut came in sight."));
        assertEquals("100%", reader.pageView.percentText);
    }

    @Test
    public void aPricedChapterOpensTheOrderAndARefusalIsShown() throws Exception {
        open("1002", "River Tales", "100201", "Source");
        waitUntil(() -> reader.currentPage != null);
        // Turning past the free chapter's end asks for the priced one: the order names it.
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The order screen is awaited, not expected at once, because the key press first sends a
        // request to the server.
        waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent order = shadowOf(reader).getNextStartedActivity();
        assertEquals(ChapterProductInfo.class.getName(), order.getComponent().getClassName());
        assertEquals("100202", order.getStringExtra("CHAPTER_ID_TAG"));
        assertEquals("1", order.getStringExtra("CONTENT_TYPE_TAG"));
        assertEquals("100201", reader.chapterId);

        ChapterProductInfo screen = Robolectric.buildActivity(ChapterProductInfo.class, order)
                .setup().get();
        idle(100);
        screen.findViewById(R.id.button).performClick();
        // The button sets orderRequested at once and it clears when the order result comes back;
        // the toast then shows the text ErrorMessages gives for 2049.
        assertTrue(reader.orderRequested);
        waitUntil(() -> !reader.orderRequested);
        assertFalse(reader.orderRequested);
        assertEquals(reader.getString(R.string.reader_order_result,
                ErrorMessages.getMessage("2049")), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // A monthly ticket for the book is refused the same way.
        ShadowToast.reset();
        reader.menuController.bottomBar.findViewById(R.id.button_more).performClick();
        reader.findViewById(R.id.reader_month_ticket).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ErrorMessages.getMessage("2049"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void displaySettingsAreKeptForTheNextOpen() throws Exception {
        open("1003", "The Long Road", "100301", "The Valley");
        waitUntil(() -> reader.currentPage != null);
        int end = reader.currentPage.getEndInChapter();
        reader.menuController.setVisible(true);
        reader.menuController.bottomBar.mDisplayButton.performClick();
        reader.findViewById(R.id.reader_line_space_large).performClick();
        assertEquals(1.5f, AppConfig.getLineSpace(), 0);
        // Larger line spacing fits fewer lines, so the page must end earlier; this offset is what
        // the reopened reader must reproduce.
        int wide = reader.currentPage.getEndInChapter();
        assertTrue(wide < end);
        // The control tagged with the Integer 2 selects color scheme 2, whose background is index
        // 2 of ReaderThemeConfig.backgroundColors.
        reader.menuController.findViewWithTag(Integer.valueOf(2)).performClick();
        assertEquals(2, AppConfig.getColorScheme());
        assertEquals((int) ReaderThemeConfig.backgroundColors[2], background());
        reader.menuController.bottomBar.mDayButton.performClick();
        assertTrue(AppConfig.isNightMode());
        // With night mode on the background is index 5; toggling the day button again after the
        // reopen brings back scheme 2's color.
        assertEquals((int) ReaderThemeConfig.backgroundColors[5], background());
        // Finishing the reader is the only step between the changes and the reopen, so what the
        // reopen shows must have been kept across activities.
        reader.finish();

        open("1003", "The Long Road", "100301", "The Valley");
        waitUntil(() -> reader.currentPage != null);
        assertEquals(wide, reader.currentPage.getEndInChapter());
        assertEquals((int) ReaderThemeConfig.backgroundColors[5], background());
        reader.menuController.bottomBar.mDayButton.performClick();
        assertEquals((int) ReaderThemeConfig.backgroundColors[2], background());
    }

    @Test
    public void aShortDragIsTakenBackAndALongOneTurnsThePage() throws Exception {
        open("1003", "The Long Road", "100301", "The Valley");
        waitUntil(() -> reader.currentPage != null);
        String first = pageText();
        // A 50 pixel drag is taken back, a 210 pixel leftward drag turns forward, and the same
        // drag rightward turns back.
        drag(250, 200);
        assertEquals(first, pageText());
        drag(250, 40);
        assertFalse(first.equals(pageText()));
        drag(40, 250);
        assertEquals(first, pageText());
    }

    private int background() {
        // Throws a ClassCastException if the reader view's background is not a ColorDrawable.
        return ((ColorDrawable) reader.readerView.getBackground()).getColor();
    }

    /** A drag across the page from x to x. */
    private void drag(float from, float to) {
        // Sends a down at from, five moves at equal fifths of the way and an up at to, all at
        // height 200 over 60 ms. From 250 to 200 the moves land at 240, 230, 220, 210 and 200. The
        // idle then runs queued main-looper work before the page is read.
        View page = reader.readerView;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 200, 0));
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5, 200, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, to, 200, 0));
        idle(100);
    }

    private String text(int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    /** A tap on the page at x. */
    private void tap(float x) {
        View page = reader.readerView;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point with no move between, so the reader gets a tap
        // rather than a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
        idle(100);
    }
}

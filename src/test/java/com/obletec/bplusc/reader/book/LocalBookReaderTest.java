/*
 * Drives the local text reader the way a user reaches it, under Robolectric. Each test writes
 * bytes into the device's book folder, builds the phone-file list activity, clicks the row whose
 * item equals the file name, then builds the reader from the intent that click started. The `open`
 * method sets the shared `reader` field, and `pageText` and `tap` read it, so `open` must run
 * before either. The tests cover three things: page turns chosen by where a tap lands with a font
 * change that shrinks a page, a GBK-encoded file, and a file removed after the list was built but
 * before its row was clicked.
 */
package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.neusoft.html.layout.nodes.PageEntry;
import com.norsavio.client.R;
import com.obletec.bplusc.bookshelf.LocalFileActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ReaderButton;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The local book reader, opened as a user opens it: a text file of the phone tapped in the list
 * of phone files; a UTF-8 and a GBK file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BookReader reader;

    /**
     * Writes the bytes as a new file under the path `DeviceUtil.getBookPath` reports, creating
     * parent folders first, and overwrites any file already there. `AppConfig` and `DeviceUtil`
     * are initialised before the path is asked for, so both init calls must stay ahead of it.
     */
    private File write(String name, byte[] bytes) throws Exception {
        // What the launcher's start (AppStartup) does first.
        AppConfig.init(app);
        DeviceUtil.init(app);
        File file = new File(DeviceUtil.getBookPath(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** Taps the file in the list of phone files and opens the reader it starts. */
    private LocalBookReader open(String name, File deleteFirst) {
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        // The list is taken as the first child of the activity's content frame, so this relies on
        // the `ListView` being the root of the layout `LocalFileActivity` sets.
        ListView list = (ListView) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        // The file is deleted only after the activity has built its list, so its row is still
        // there to click while the reader then finds nothing to read.
        if (deleteFirst != null) {
            deleteFirst.delete();
        }
        // Every row whose item equals the name is clicked. With no match nothing is started,
        // `getNextStartedActivity` returns null, and the class-name check below throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalBookReader.class.getName(), started.getComponent().getClassName());
        LocalBookReader opened = Robolectric.buildActivity(LocalBookReader.class, started).setup().get();
        reader = opened;
        // The file's page loads in the background.
        for (int i = 0; i < 200 && reader.currentPage == null && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return opened;
    }

    private String pageText() {
        return ((PageEntry) reader.currentPage.getPageData()).getPageContent();
    }

    /**
     * Sends a down, and an up 50 ms later, at the given x and at y 200 straight to the reader
     * view, then runs the looper 100 ms so the turn completes. In these tests a tap at x 450 moves
     * forward and one at x 10 moves back.
     */
    private void tap(float x) {
        View page = reader.readerView;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aUtf8FileReadsInPagesThatTurnAndFollowTheFontSize() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            text.append("Line ").append(i).append(": the tide came in over the flats & the gulls <rose>.\n");
        }
        write("Sea Stories.txt", text.toString().getBytes("UTF-8"));
        open("Sea Stories.txt", null);
        String first = pageText();
        assertTrue(first, first.startsWith("Line 1: the tide came in over the flats & the gulls <rose>."));

        // Turning forward and then back must give exactly the first page's text again, so page
        // boundaries do not drift.
        tap(450);
        String second = pageText();
        assertFalse(second, second.startsWith("Line 1:"));
        tap(10);
        assertEquals(first, pageText());

        // A bigger font fits less text, so the page's end offset in the chapter must fall. The
        // page still starts where it did, so its new text is a prefix of the first page.
        int end = reader.currentPage.getEndInChapter();
        // The font button lives in the display panel of the bottom bar, so the menu is made
        // visible and that panel opened before the click.
        reader.menuController.setVisible(true);
        reader.menuController.onBottomBarClick(ReaderButton.DISPLAYBUTTON, true);
        reader.findViewById(R.id.reader_font_bigger).performClick();
        assertTrue(reader.currentPage.getEndInChapter() < end);
        assertTrue(first.startsWith(pageText()));

        // The chapter list keeps its notes tab for the local reader.
        reader.findViewById(R.id.reader_chapter_list).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(reader.findViewById(R.id.read_chapter_list).isShown());
        assertTrue(reader.findViewById(R.id.booknote).isShown());
    }

    @Test
    public void aGbkFileIsReadInItsEncoding() throws Exception {
        // The bytes are GBK, not UTF-8, so the page starts with the same escaped text only if the
        // reader decodes the file in that encoding.
        write("Shan Shui.txt", "\u5c71\u6c34\u4e4b\u95f4\u6709\u4e00\u6761\u5c0f\u8def\u3002\n".getBytes("GBK"));
        open("Shan Shui.txt", null);
        assertTrue(pageText(), pageText().startsWith("\u5c71\u6c34\u4e4b\u95f4\u6709\u4e00\u6761\u5c0f\u8def"));
    }

    @Test
    public void aFileDeletedBeforeTheTapShowsTheReadersError() throws Exception {
        File gone = write("Gone.txt", "Soon gone.".getBytes("UTF-8"));
        open("Gone.txt", gone);
        // The reader reports the missing file as its offline error formatted with 102 and never
        // sets a page; `open`'s wait loop ended on this toast.
        assertEquals(app.getString(R.string.reader_offline_error, 102), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.currentPage == null);
    }
}

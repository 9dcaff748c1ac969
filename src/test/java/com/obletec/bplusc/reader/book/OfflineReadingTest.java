/*
 * Tests offline reading of a packed book fetched from the stub `StoreServer`. `setUp` starts the
 * server, writes the digest prefix and suffix the server also expects into the `app_config`
 * preferences, points `AppConfig` at the server, binds the native service and launches the app. It
 * then removes any stored tickets for books 1001 and 1003, so each test begins without a key.
 * `download` runs the app's own download queue and thread, then records the finished row and
 * broadcasts it so the shelf lists the book; `open` and the recently-read path build `BookReader`
 * from the intent the shelf started. The last two tests drive `PackedBook` directly through the
 * shared callback, which appends to `events` and `pages`.
 */
package com.obletec.bplusc.reader.book;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launch;
import static com.obletec.bplusc.AppTestSupport.openBookFromShelf;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.html.HtmlViewer;
import com.neusoft.html.layout.nodes.PageEntry;
import com.norsavio.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.content.ContentSource;
import com.obletec.bplusc.content.DownloadThread;
import com.obletec.bplusc.content.PackedBook;
import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.content.model.Page;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.drm.AppState;
import com.obletec.bplusc.httpservice.download.DownloadQueue;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.reader.localbook.LocalBookReadPannel;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadMoreActivity;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.StoreServer;

/**
 * A text book downloaded through the app, opened from the shelf and read offline; then the
 * branches its page loads (ContentSource, PageLoadTask) rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineReadingTest {
    private StoreServer server;
    private Application app;
    private BookReader reader;
    private ActivityController<BookReader> controller;
    private LocalMainActivity launcher;
    /**
     * Synchronized because the callback may run on a loader thread while the test thread polls it.
     * Each entry joins the outcome kind, the code, the index and the page id with spaces.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Pages in the order they arrived; `load` reads the one appended after its own call.
     */
    private final List<Page> pages = Collections.synchronizedList(new ArrayList<Page>());

    /** Told the outcomes of the page loads of a ContentSource. */
    private final PageLoadCallback callback = new PageLoadCallback() {
        @Override
        public void notifyError(int errorCode, int index, String pageId) {
            events.add("error " + errorCode + " " + index + " " + pageId);
        }

        @Override
        public void notifyLoaded(Page page, int resultCode, int index, String pageId) {
            // This also fires after an error, as the missing-page test shows, so `load` has a page
            // to wait for even when the page is absent.
            events.add("loaded " + resultCode + " " + index + " " + pageId);
            pages.add(page);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        server.setDrmSecrets("test-prefix", "test-suffix");
        app = RuntimeEnvironment.getApplication();
        // The deployment's part: the client's DRM digest secrets are provisioned in the settings.
        app.getSharedPreferences("app_config", 0).edit()
                .putString("client_digest_prefix", "test-prefix")
                .putString("client_digest_suffix", "test-suffix").commit();
        // Loading must follow the preference write so the digest values are picked up. The server
        // URL is then set and saved over whatever was loaded.
        AppConfig.load(app);
        AppConfig.setServerUrl(server.getUrl());
        AppConfig.save();
        bindNativeService(app);
        // The user starts the app.
        launcher = launch();
        // The ticket folder of this run's app.
        AppState.init();
        // A ticket left by an earlier test would skip the key request and change what
        // `server.tickets` records.
        new File(AppState.getTicketDir(), "1001").delete();
        new File(AppState.getTicketDir(), "1003").delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Downloads the book as the app does: the store's file through the download queue and, as
     * the download controller starts for a book, its key; then, as the download service does,
     * the finished row and its broadcast.
     */
    private DownloadData download(String contentId, String name) throws Exception {
        // Progress reports arrive on their own `HandlerThread`, so the test thread can sleep while
        // waiting. The handler keeps the state of the `DownloadData` carried in each
        // `downloadContent` message.
        HandlerThread thread = new HandlerThread("reports");
        thread.start();
        // Starts at -1, which no enum ordinal can equal, so the wait below cannot pass before a
        // report has arrived.
        final int[] state = {-1};
        Handler reports = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                state[0] = ((downloadContent) msg.getData().getSerializable("download"))
                        .getmDownloadData().state;
            }
        };
        DownloadData data = new DownloadData();
        // The content id doubles as the book id, and the URL ends in the id plus `.meb`, which the
        // first test finds again as the stored file's name.
        data.contentId = data.bookId = contentId;
        data.contentType = "1";
        data.contentName = name;
        data.title = name;
        data.url = server.getUrl() + "/files/" + contentId + ".meb";
        Bundle params = new Bundle();
        params.putString("url", data.url);
        params.putSerializable("downloadData", data);
        downloadContent request = new downloadContent();
        request.setRequestParams(params);
        request.setmDownloadType(DownloadType.DOWNLOAD_START);
        DownloadQueue.getInstance().dispatchRequest(request, reports);
        // `DownloadThread` is run on this thread through `run`, not started, so its key request
        // finishes before the wait for the file.
        new DownloadThread(contentId, null, "1", app, 2).run();
        // Polls every 10 ms up to 500 times, about 5 seconds, for the finish report. If none comes
        // the loop just ends and the row below is still written as finished.
        for (int i = 0; i < 500 && state[0] != DownloadState.DOWNLOAD_FINISH.ordinal(); i++) {
            Thread.sleep(10);
        }
        thread.quit();
        // The row is marked finished at 100 percent by hand, as the download service would. It is
        // then inserted, and the broadcast makes the shelf pick it up; `idle` lets that receiver
        // run.
        data.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        data.progress = "100.0";
        new DownloadDao(app).insertDownloadData(data);
        app.sendBroadcast(new Intent("CLIENT_DOWNLOAD_BROADCAST_listenlistencpxy")
                .putExtra("downloadData", data));
        idle(100);
        return data;
    }

    /** Taps the book on the shelf and opens the reader it starts. */
    private void open(String name) {
        controller = openBookFromShelf(launcher, name);
        reader = controller.get();
    }

    private String pageText() {
        return ((PageEntry) reader.currentPage.getPageData()).getPageContent();
    }

    @Test
    public void aDownloadedBookOpensOfflineFromTheShelfAndItsPagesAndChaptersTurn()
            throws Exception {
        DownloadData book = download("1003", "The Long Road");
        assertEquals("1003.meb", new File(book.filePath).getName());
        assertEquals(Arrays.asList("1003"), server.tickets);
        // So far one key request, for 1003. Stopping the server here means every later step must
        // work from the file and the stored key alone.
        server.stop();

        open("The Long Road");
        waitUntil(() -> reader.currentPage != null);
        String first = pageText();
        assertTrue(first, first.startsWith("The road out of the valley"));
        assertEquals("The Valley", ((TextView) reader.findViewById(R.id.reader_chapter_title))
                .getText().toString());
        // The offline panel shows the page.
        assertTrue(reader.pageView.readPanel instanceof LocalBookReadPannel);
        // The page the reader holds is the very object the layout library renders as its current
        // entry.
        assertSame(reader.currentPage.getPageData(),
                ((HtmlViewer) reader.pageView.getLayoutLibrary()).getCurPagaEntry());
        // A tap at x 450 turns forward; the new page must neither start like the first one nor be
        // empty.
        long now = SystemClock.uptimeMillis();
        reader.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 450, 200, 0));
        reader.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 450, 200, 0));
        idle(100);
        assertTrue(pageText(), !pageText().startsWith("The road") && pageText().length() > 0);

        // The chapter list, from the file: a tap on a chapter opens it, with its image.
        File image = new File(new File(BookImageLoader.defaultImagePath).getParent(),
                "files/lamp.png".hashCode() + ".jpg");
        // The cached image's name is the hash code of its path inside the book plus `.jpg`, in the
        // parent of the default image folder. It is deleted first so a copy from an earlier run
        // cannot satisfy the check at the end.
        image.delete();
        reader.findViewById(R.id.reader_chapter_list).performClick();
        idle(100);
        View list = reader.chapterList;
        assertTrue(list.isShown());
        assertNotNull(find(list, "The Valley"));
        find(list, "The Hut").performClick();
        // Chapter ids are the content id followed by a two-digit number; 100302 is the second
        // chapter of 1003.
        waitUntil(() -> "100302".equals(reader.chapterId));
        assertFalse(list.isShown());
        assertTrue(pageText(), pageText().startsWith("The hut had a door"));
        assertTrue(((PageEntry) reader.currentPage.getPageData()).hasImage(image.getPath()));
        // The list still holds only the request made while downloading; the chapter change used
        // the stored key.
        assertEquals(Arrays.asList("1003"), server.tickets);
    }

    /** Downloads the book, opens it from the shelf and leaves it with BACK on its second page. */
    private int leaveDownloadedBookOnItsSecondPage() throws Exception {
        download("1003", "The Long Road");
        open("The Long Road");
        waitUntil(() -> reader.currentPage != null);
        // `nextPage` moves to a page whose start offset is above zero, the place the later reopen
        // must restore.
        reader.nextPage();
        int place = reader.currentPage.getStartInChapter();
        assertTrue(place > 0);
        // BACK records the place. The controller is then taken through pause, stop and destroy so
        // this reader is gone before the next one opens.
        reader.onBackPressed();
        controller.pause().stop().destroy();
        return place;
    }

    @Test
    public void aDownloadedBookLeftWithBackReopensFromTheShelfOnItsPage() throws Exception {
        int place = leaveDownloadedBookOnItsSecondPage();
        open("The Long Road");
        waitUntil(() -> reader.currentPage != null);
        assertEquals(place, reader.currentPage.getStartInChapter());
    }

    @Test
    public void aDownloadedBookOpenedFromRecentlyReadOfflineOpensFromThePhoneOnItsPage() throws Exception {
        int place = leaveDownloadedBookOnItsSecondPage();
        // The channel switch shows the channels, one of them tagged `CHANNEL_TAG_RECENTREAD`;
        // clicking it starts the recently-read screen.
        launcher.findViewById(R.id.top_title_channel_switch_button).performClick();
        idle(100);
        launcher.getWindow().getDecorView().findViewWithTag("CHANNEL_TAG_RECENTREAD").performClick();
        waitUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // Stopping the server only now lets the launcher reach the recently-read screen while the
        // reader must still open the book from the phone.
        server.stop();
        RecentlyReadMoreActivity recent = Robolectric.buildActivity(RecentlyReadMoreActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Row 0 is the book just left; the click passes a null view and position 0.
        find(recent.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        controller = Robolectric.buildActivity(BookReader.class, shadowOf(recent).getNextStartedActivity())
                .setup();
        reader = controller.get();
        waitUntil(() -> reader.currentPage != null);
        assertEquals(place, reader.currentPage.getStartInChapter());
    }

    @Test
    public void aDamagedFileOrARefusedTicketShowsTheReadersError() throws Exception {
        DownloadData book = download("1001", "The Lighthouse Keeper");
        byte[] whole = Files.readAllBytes(new File(book.filePath).toPath());
        // Cutting three bytes off the end damages the packed file. The reader then shows its
        // offline error formatted with 102 and holds no page.
        Files.write(new File(book.filePath).toPath(), Arrays.copyOf(whole, whole.length - 3));
        open("The Lighthouse Keeper");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(reader.getString(R.string.reader_offline_error, 102),
                ShadowToast.getTextOfLatestToast());
        assertNull(reader.currentPage);
        reader.finish();

        // Its key refused: the store does not give it to another user's digest.
        Files.write(new File(book.filePath).toPath(), whole);
        // With the whole file restored and the ticket removed, opening must ask for a key again.
        // The server now holds a different prefix than the app, so it refuses, and the error comes
        // formatted with 2.
        new File(AppState.getTicketDir(), "1001").delete();
        server.setDrmSecrets("other-prefix", "test-suffix");
        // Reset so the wait below sees only the new toast, not the one from the damaged file.
        ShadowToast.reset();
        open("The Lighthouse Keeper");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(reader.getString(R.string.reader_offline_error, 2),
                ShadowToast.getTextOfLatestToast());
        assertNull(reader.currentPage);
    }

    /** Loads a page through the source and waits for its outcome; returns the page. */
    private Page load(ContentSource source, String pageId, int index) throws Exception {
        // The count is taken before the request, so the wait ends on the first page this call
        // adds. The equality check fails if more than one arrived.
        int before = pages.size();
        source.loadPage(pageId, index);
        waitUntil(() -> pages.size() > before);
        assertEquals(before + 1, pages.size());
        return pages.get(before);
    }

    @Test
    public void aKeyThatDoesNotDecryptIsDroppedAndFetchedAgain() throws Exception {
        DownloadData book = download("1001", "The Lighthouse Keeper");
        File ticket = new File(AppState.getTicketDir(), "1001");
        // A ticket file holding bytes that are not a key. The first load reports code 8 with null
        // page data and deletes the ticket.
        Files.write(ticket.toPath(), "damaged".getBytes("UTF-8"));

        ContentSource source = new PackedBook(app, book.filePath, callback);
        assertNull(load(source, "100103_1", 2).data);
        assertEquals(Arrays.asList("loaded 8 2 100103_1"), events);
        assertFalse(ticket.exists());

        // With the ticket gone, the same load fetches the key again and decrypts the page. The
        // server therefore records two requests for 1001, and the ticket file exists once more.
        Page page = load(source, "100103_1", 2);
        assertTrue(new String(page.data, "UTF-8").contains("the wind came from the north"));
        assertEquals("loaded 0 2 100103_1", events.get(1));
        assertEquals(Arrays.asList("1001", "1001"), server.tickets);
        assertTrue(ticket.exists());
        source.close();
    }

    @Test
    public void aPageMissingFromTheFileIsToldAsError102() throws Exception {
        DownloadData book = download("1001", "The Lighthouse Keeper");
        ContentSource source = new PackedBook(app, book.filePath, callback);
        load(source, "100109_1", 4);
        // A page id with no entry in the file is reported twice for the same index and id: first
        // as error 102, then as a load with code 102.
        assertEquals(Arrays.asList("error 102 4 100109_1", "loaded 102 4 100109_1"), events);
        source.close();
    }
}

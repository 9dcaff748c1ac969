package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.html.layout.nodes.PageEntry;
import com.norsavio.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.content.DownloadThread;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.drm.AppState;
import com.obletec.bplusc.httpservice.download.DownloadQueue;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.StoreServer;

/**
 * A text book downloaded through the app, opened from the shelf and read offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineReadingTest {
    private StoreServer server;
    private Application app;
    private BookReader reader;
    private LocalMainActivity launcher;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        server.setDrmSecrets("test-prefix", "test-suffix");
        app = RuntimeEnvironment.getApplication();
        // The deployment's part: the client's DRM digest secrets are provisioned in the settings.
        app.getSharedPreferences("app_config", 0).edit()
                .putString("client_digest_prefix", "test-prefix")
                .putString("client_digest_suffix", "test-suffix").commit();
        AppConfig.load(app);
        AppConfig.setServerUrl(server.getUrl());
        AppConfig.save();
        // The host's part: MainService's own binder is what a bind to the native service gets.
        Intent bind = new Intent("com.norsavio.client.httpservice.aidl.NativeService")
                .setPackage(app.getPackageName());
        MainService service = Robolectric.buildService(MainService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MainService.class), service.onBind(bind));
        // The user starts the app.
        launcher = Robolectric.buildActivity(LocalMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(3000);
        // The ticket folder of this run's app.
        AppState.init();
        new File(AppState.getTicketDir(), "1001").delete();
        new File(AppState.getTicketDir(), "1003").delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /**
     * Downloads the book as the app does: the store's file through the download queue and, as
     * the download controller starts for a book, its key; then, as the download service does,
     * the finished row and its broadcast.
     */
    private DownloadData download(String contentId, String name) throws Exception {
        HandlerThread thread = new HandlerThread("reports");
        thread.start();
        final int[] state = {-1};
        Handler reports = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                state[0] = ((downloadContent) msg.getData().getSerializable("download"))
                        .getmDownloadData().state;
            }
        };
        DownloadData data = new DownloadData();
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
        new DownloadThread(contentId, null, "1", app, 2).run();
        for (int i = 0; i < 500 && state[0] != DownloadState.DOWNLOAD_FINISH.ordinal(); i++) {
            Thread.sleep(10);
        }
        thread.quit();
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
        GridView grid = (GridView) launcher.findViewById(R.id.local_gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.book_title)).getText().toString())) {
                int position = grid.getPositionForView(cell);
                grid.performItemClick(cell, position, position);
            }
        }
        idle(100);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BookReader.class.getName(), started.getComponent().getClassName());
        reader = Robolectric.buildActivity(BookReader.class, started).setup().get();
    }

    private String pageText() {
        return ((PageEntry) reader.currentPage.getPageData()).getPageContent();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aDownloadedBookOpensOfflineFromTheShelfAndItsPagesAndChaptersTurn()
            throws Exception {
        DownloadData book = download("1003", "The Long Road");
        assertEquals("1003.meb", new File(book.filePath).getName());
        assertEquals(Arrays.asList("1003"), server.tickets);
        server.stop();

        open("The Long Road");
        waitUntil(() -> reader.currentPage != null);
        String first = pageText();
        assertTrue(first, first.startsWith("The road out of the valley"));
        assertEquals("The Valley", ((TextView) reader.findViewById(R.id.reader_chapter_title))
                .getText().toString());
        long now = SystemClock.uptimeMillis();
        reader.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 450, 200, 0));
        reader.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 450, 200, 0));
        idle(100);
        assertTrue(pageText(), !pageText().startsWith("The road") && pageText().length() > 0);

        // The chapter list, from the file: a tap on a chapter opens it, with its image.
        File image = new File(new File(BookImageLoader.defaultImagePath).getParent(),
                "files/lamp.png".hashCode() + ".jpg");
        image.delete();
        reader.findViewById(R.id.reader_chapter_list).performClick();
        idle(100);
        View list = reader.downloadedBook.chapterList;
        assertTrue(list.isShown());
        assertNotNull(find(list, "The Valley"));
        find(list, "The Hut").performClick();
        waitUntil(() -> "100302".equals(reader.chapterId));
        assertFalse(list.isShown());
        assertTrue(pageText(), pageText().startsWith("The hut had a door"));
        assertTrue(((PageEntry) reader.currentPage.getPageData()).hasImage(image.getPath()));
        assertEquals(Arrays.asList("1003"), server.tickets);
    }

    @Test
    public void aDamagedFileOrARefusedTicketShowsTheReadersError() throws Exception {
        DownloadData book = download("1001", "The Lighthouse Keeper");
        byte[] whole = Files.readAllBytes(new File(book.filePath).toPath());
        Files.write(new File(book.filePath).toPath(), Arrays.copyOf(whole, whole.length - 3));
        open("The Lighthouse Keeper");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(reader.getString(R.string.reader_offline_error, 102),
                ShadowToast.getTextOfLatestToast());
        assertNull(reader.currentPage);
        reader.finish();

        // Its key refused: the store does not give it to another user's digest.
        Files.write(new File(book.filePath).toPath(), whole);
        new File(AppState.getTicketDir(), "1001").delete();
        server.setDrmSecrets("other-prefix", "test-suffix");
        ShadowToast.reset();
        open("The Lighthouse Keeper");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(reader.getString(R.string.reader_offline_error, 2),
                ShadowToast.getTextOfLatestToast());
        assertNull(reader.currentPage);
    }
}

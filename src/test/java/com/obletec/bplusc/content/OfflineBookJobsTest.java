package com.obletec.bplusc.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obletec.bplusc.bookdata.record.ChapterRecord;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.content.model.Page;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.drm.AppState;
import com.obletec.bplusc.httpservice.download.DownloadQueue;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import stub.StoreServer;

/**
 * Reading a downloaded book offline: the store's packed, encrypted download, its key fetched by
 * the download's own key fetch, its pages loaded through ContentSource and PageLoadTask.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineBookJobsTest {
    private StoreServer server;
    private Application app;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<Page> pages = Collections.synchronizedList(new ArrayList<Page>());

    private final PageLoadCallback callback = new PageLoadCallback() {
        @Override
        public void notifyError(int errorCode, int index, String pageId) {
            events.add("error " + errorCode + " " + index + " " + pageId);
        }

        @Override
        public void notifyLoaded(Page page, int resultCode, int index, String pageId) {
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
        AppConfig.load(app);
        AppConfig.setServerUrl(server.getUrl());
        ErrorMessages.init(app);
        FileUtils.init(app);
        DeviceUtil.init(app);
        NetStateManager.init(app);
        LoginModel.initialize(app);
        new File(AppState.getTicketDir(), "1001").delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Downloads the store's file of the book as the download queue does; returns its path. */
    private String download(String contentId) throws Exception {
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
        data.url = server.getUrl() + "/files/" + contentId + ".meb";
        Bundle params = new Bundle();
        params.putString("url", data.url);
        params.putSerializable("downloadData", data);
        downloadContent request = new downloadContent();
        request.setRequestParams(params);
        request.setmDownloadType(DownloadType.DOWNLOAD_START);
        DownloadQueue.getInstance().dispatchRequest(request, reports);
        for (int i = 0; i < 500 && state[0] != DownloadState.DOWNLOAD_FINISH.ordinal(); i++) {
            Thread.sleep(10);
        }
        thread.quit();
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), state[0]);
        return data.filePath;
    }

    /** Loads a page through the source and waits for its outcome; returns the page. */
    private Page load(ContentSource source, String pageId, int index) throws Exception {
        int before = pages.size();
        source.loadPage(pageId, index);
        for (int i = 0; i < 500 && pages.size() == before; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(before + 1, pages.size());
        return pages.get(before);
    }

    private static String text(Page page) {
        return new String(page.data, StandardCharsets.UTF_8);
    }

    @Test
    public void downloadedBookReadsOfflineWithItsKeyFetchedOnce() throws Exception {
        String path = download("1001");
        assertEquals("1001.meb", new File(path).getName());
        // The key fetch the download controller starts for a book (content type 1).
        new DownloadThread("1001", "1", "1", app, 2).run();
        assertEquals(Arrays.asList("1001"), server.tickets);
        server.stop();

        ContentSource book = new PackedBook(app, path, callback);
        Vector chapters = book.getChapters(1, 20);
        assertEquals(3, chapters.get(1));
        List<?> records = (List<?>) chapters.get(0);
        assertEquals(2, records.size());
        assertEquals("100102", ((ChapterRecord) records.get(0)).chapterId);
        assertEquals("The Lamp", ((ChapterRecord) records.get(0)).chapterName);

        Page page = load(book, "100101_1", 0);
        assertEquals("<html><body><p>Arrival</p><p>The boat left her on the rock at dusk. The"
                + " keeper's house had one window that faced the sea.</p></body></html>", text(page));
        assertNull(page.prevId);
        assertEquals("100102_1", page.nextId);
        page = load(book, page.nextId, 1);
        assertTrue(text(page), text(page).contains("wound the clock"));
        assertEquals("100101_1", page.prevId);
        assertEquals("The Lamp", book.currentChapter.name);
        assertEquals(Arrays.asList("loaded 0 0 100101_1", "loaded 0 1 100102_1"), events);
        assertEquals(1, server.tickets.size());
        book.close();
    }

    @Test
    public void aTicketThatDoesNotDecryptIsDroppedAndFetchedAgain() throws Exception {
        String path = download("1001");
        File ticket = new File(AppState.getTicketDir(), "1001");
        ticket.getParentFile().mkdirs();
        Files.write(ticket.toPath(), "damaged".getBytes("UTF-8"));

        ContentSource book = new PackedBook(app, path, callback);
        assertNull(load(book, "100103_1", 2).data);
        assertEquals(Arrays.asList("loaded 8 2 100103_1"), events);
        assertFalse(ticket.exists());
        assertTrue(server.tickets.isEmpty());

        assertTrue(text(load(book, "100103_1", 2)).contains("the wind came from the north"));
        assertEquals("loaded 0 2 100103_1", events.get(1));
        assertEquals(Arrays.asList("1001"), server.tickets);
        assertTrue(ticket.exists());
        book.close();
    }

    @Test
    public void aMissingPageADamagedFileAndARefusedTicketGiveTheReadersErrors() throws Exception {
        String path = download("1001");
        ContentSource book = new PackedBook(app, path, callback);
        load(book, "100109_1", 4);
        assertEquals(Arrays.asList("error 102 4 100109_1", "loaded 102 4 100109_1"), events);
        book.close();

        // A file cut short: its index is gone, so it has no chapters and no pages.
        byte[] whole = Files.readAllBytes(new File(path).toPath());
        File damaged = new File(path + ".damaged");
        Files.write(damaged.toPath(), Arrays.copyOf(whole, whole.length - 3));
        book = new PackedBook(app, damaged.getPath(), callback);
        assertEquals(0, book.getChapters(0, 20).get(1));
        load(book, "100101_1", 0);
        assertEquals("loaded 102 0 100101_1", events.get(events.size() - 1));
        book.close();

        // Contents whose key the store refuses: no key (2).
        events.clear();
        String latin = new String(whole, StandardCharsets.ISO_8859_1);
        File other = new File(path + ".other");
        Files.write(other.toPath(), latin.replace("\t1001\t", "\t9999\t")
                .getBytes(StandardCharsets.ISO_8859_1));
        book = new PackedBook(app, other.getPath(), callback);
        assertNull(load(book, "100101_1", 0).data);
        assertEquals(Arrays.asList("error 2 0 100101_1", "loaded 2 0 100101_1"), events);
        assertEquals(Arrays.asList("9999"), server.tickets);
        assertFalse(new File(AppState.getTicketDir(), "9999").exists());
        book.close();
    }
}

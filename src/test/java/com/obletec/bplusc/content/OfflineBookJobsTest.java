package com.obletec.bplusc.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.content.callback.PageLoadCallback;
import com.obletec.bplusc.content.model.Page;
import com.obletec.bplusc.drm.AppState;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginModel;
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
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.StoreServer;

/**
 * The branches that reading a downloaded book offline rests on: its pages loaded through
 * ContentSource and PageLoadTask from the store's packed, encrypted download.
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
        // The ticket folder of this run's app.
        AppState.init();
        new File(AppState.getTicketDir(), "1001").delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The store's download of the book, in a file as the download leaves it; returns its path. */
    private String download(String contentId) throws Exception {
        File file = new File(app.getFilesDir(), contentId + ".meb");
        try (InputStream in = new URL(server.getUrl() + "/files/" + contentId + ".meb").openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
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
    public void aPageMissingFromTheFileIsToldAsError102() throws Exception {
        String path = download("1001");
        ContentSource book = new PackedBook(app, path, callback);
        load(book, "100109_1", 4);
        assertEquals(Arrays.asList("error 102 4 100109_1", "loaded 102 4 100109_1"), events);
        book.close();
    }
}

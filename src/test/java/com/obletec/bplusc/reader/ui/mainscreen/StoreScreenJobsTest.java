/*
 * Robolectric tests of the store screen. Each test starts a local store server, clears the copied
 * page scripts, points the app at the server, binds the native service and launches the launcher,
 * in that order, and stops the server and resets the phone and network afterwards. The tests then
 * drive the screen that the launcher's store button opens: its tabs, its drawer, a bridge call
 * that opens an audio book's chapter list, a page's sms link, and the scripts the start copies.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launch;
import static com.obletec.bplusc.AppTestSupport.resetPhoneAndNetwork;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.web.BPlusCWebView;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The store screen's jobs, started from the launcher (the store server replacement on 127.0.0.1,
 * the splash let pass, the start's own sign-in) and its store button.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenJobsTest {
    /**
     * The folder the app copies the pages' scripts into. It is emptied before each launch, so
     * theStartCopiesThePageScripts sees only files that this launch wrote.
     */
    private static final File SCRIPTS = new File("/data/data/com.norsavio.client/jquery/");
    private StoreServer server;
    private Application app;
    private LocalMainActivity launcher;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        // listFiles gives null while the folder does not exist yet, so an empty array stands in
        // for it there.
        for (File script : SCRIPTS.listFiles() == null ? new File[0] : SCRIPTS.listFiles()) {
            script.delete();
        }
        // The server is started and handed over before launch(), so requests the launch makes,
        // such as its sign-in, find it running.
        useServer(app, server);
        bindNativeService(app);
        launcher = launch();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetPhoneAndNetwork();
    }

    /** Lets the store server's replies come in until the start's sign-in stored the catalogs. */
    private void waitForCatalogs() throws InterruptedException {
        // The cursor is closed on each poll before the count is judged, so repeated polls leave no
        // cursors open; any stored row for catalog "48" ends the wait.
        waitUntil(() -> {
            Cursor stored = DatabaseHelper.getInstance(app).queryCatalogs("48");
            int count = stored.getCount();
            stored.close();
            return count > 0;
        });
    }

    /** Taps the launcher's store button and opens the screen it starts. */
    private MainScreen openStore() {
        launcher.findViewById(R.id.title_online_book_store_btn).performClick();
        // Lets the click's posted work run, so the started intent is there to read.
        idle(500);
        // getNextStartedActivity takes the intent off the queue, so a later call in the same test
        // sees only newer starts.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent, so it gets the launcher's extras; setup()
        // runs it through create, start and resume.
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, intent).setup().get();
        idle(500);
        return screen;
    }

    @Test
    public void eachBottomTabOpensItsPageFromTheSignInsCatalogs() throws Exception {
        // The tab pages come from the catalogs that the start's sign-in stored, so the test waits
        // for them before opening the store.
        waitForCatalogs();
        MainScreen screen = openStore();
        View tabs = screen.getNavigationViews().get("BOTTOM_NAVIGATION_VIEW");
        // Each row pairs a tab's view tag with the page file name that its loaded URL must
        // contain.
        String[][] pages = {{"TAB_TAG_MONTH", "baoyue_ts.jsp"}, {"TAB_TAG_CLASSIFICATION", "category_ts.jsp"},
                {"TAB_TAG_FREE", "tjPage.jsp"}};
        for (String[] page : pages) {
            tabs.findViewWithTag(page[0]).performClick();
            idle(500);
            String url = shadowOf(find(screen.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
            // The message names the tab and the URL, so a failure shows which tab it was; the null
            // check makes a tab that loaded nothing fail the assertion instead of throwing.
            assertTrue(page[0] + ": " + url, url != null && url.contains(page[1]));
        }
    }

    @Test
    public void aChannelChosenInTheDrawerClosesIt() {
        MainScreen screen = openStore();
        screen.drawer.toggleDrawer();
        // Asserting that the drawer is open first makes the final check prove that the channel
        // click closed it.
        assertTrue(screen.drawer.isChannelMenuOpen());
        screen.channelBar.findViewWithTag("CHANNEL_TAG_SEARCH").performClick();
        idle(500);
        assertFalse(screen.drawer.isChannelMenuOpen());
    }

    @Test
    public void anAudioBooksChapterListOpensFromAPageAndATapPlaysThatChapter() throws Exception {
        MainScreen screen = openStore();
        // The page's call of window.BCJS.callNative, on the object the app registers for it.
        Object bridge = shadowOf(find(screen.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        ((BPlusCWebView.Bridge) bridge).callNative("startChapterList", "{\"contentType\":\"5\","
                + "\"contentID\":\"5001\",\"contentName\":\"Night Sounds\",\"chargeMode\":\"0\","
                + "\"authorName\":\"Di Sample\",\"speakerName\":\"Ed Sample\","
                + "\"description\":\"Sounds of the night.\"}");
        idle(100);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookChapterList.class.getName(), intent.getComponent().getClassName());
        BookChapterList list = Robolectric.buildActivity(BookChapterList.class, intent).setup().get();
        View root = list.getWindow().getDecorView();
        // Polls at most 200 times, each a 50 ms sleep and a 50 ms idle, so about 10 to 20 seconds,
        // until the chapter list reply has been shown.
        for (int i = 0; i < 200 && find(root, "Owls") == null; i++) {
            Thread.sleep(50);
            idle(50);
        }
        // The first four texts are the values passed in the bridge call's JSON; the last two are
        // chapter names from the server's chapter list.
        for (String shown : new String[] {"Night Sounds", "Author: Di Sample", "Read by: Ed Sample",
                "Sounds of the night.", "Crickets", "Owls"}) {
            assertTrue(shown, find(root, shown) != null);
        }
        find(root, "Owls").performClick();
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(ListeningBookActivity.class.getName(), player.getComponent().getClassName());
        // The player's intent must carry the book's id and the id of the tapped chapter.
        assertEquals("5001", player.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("500102", player.getStringExtra("CHAPTER_ID_TAG"));
    }

    @Test
    public void aPagesSmsLinkOnAPhoneWithoutAMessagingAppLeavesTheStoreOpen() {
        MainScreen screen = openStore();
        WebView page = find(screen.getWindow().getDecorView(), WebView.class);
        // With activity checks on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, as on a phone without a messaging app.
        shadowOf(app).checkActivities(true);
        // true means the app takes the sms URL itself instead of letting the WebView load it; the
        // store must still not be finishing afterwards.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:10658000"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theStartCopiesThePageScripts() throws Exception {
        // No wait is needed, because the copy has happened by the end of setUp; a missing file
        // makes readAllBytes throw and fails the test.
        File dir = SCRIPTS;
        assertTrue(new String(Files.readAllBytes(new File(dir, "jquery-1.8.2.min.js").toPath()), "UTF-8")
                .contains("jQuery v1.8.2"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "zepto.js").toPath()), "UTF-8")
                .contains("Zepto"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "b2c-at-client.js").toPath()), "UTF-8")
                .contains("BCJS.callNative"));
    }
}

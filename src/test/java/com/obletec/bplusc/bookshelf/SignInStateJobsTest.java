/*
 * Checks sign-in state as the launcher and store screens show it, each test running against a
 * fresh StoreServer that useServer installs in setUp. The native service is bound only inside
 * launch(), so a test can first fill BookDatabase, add server bookmarks or call sim before the
 * launcher starts. tearDown stops the server and calls endAppProcess. menu() opens an activity's
 * options menu with a key event and taps an item by tag. The tests then assert on visible account
 * text, started intents and the bookmark records that a launch-time or menu-driven sync leaves
 * behind.
 */
package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.endAppProcess;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.sim;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntilTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.obletec.bplusc.AppTestSupport;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.CommonWebPage;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The store's page addresses, a guest's "Log in", the drawer's account line after a logout and
 * the bookmark sync, each from the launcher against the store server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInStateJobsTest {
    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        endAppProcess();
    }

    /**
     * Binding comes first and launching second; any setup that must precede the launcher goes
     * before this call.
     */
    private LocalMainActivity launch() {
        bindNativeService(app);
        return AppTestSupport.launch();
    }

    /** The menu key, then a tap on the item with the tag in the menu that shows. */
    private static void menu(Activity activity, String tag) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(100);
        // The menu opened by the key is taken to be the newest view in the window manager's list;
        // if no view has the tag, findViewWithTag returns null and the click throws.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager()))
                .getViews();
        windows.get(windows.size() - 1).findViewWithTag(tag).performClick();
        idle(100);
    }

    @Test
    public void theNewsstandOpenedFromTheShelfTitleLoadsTheStoresPage() throws Exception {
        LocalMainActivity launcher = launch();
        launcher.titleView.performClick();
        WebView page = find(launcher.webPage, WebView.class);
        // Polls until the newsstand web view has been asked to load a URL starting with the
        // newsstand path; String.valueOf turns a not-yet-loaded null into the text null, so the
        // check stays false instead of throwing.
        waitUntilTrue(() -> String.valueOf(shadowOf(page).getLastLoadedUrl())
                .startsWith("http://wap.bookstore.example/cbc/p/newsstand.jsp"));
    }

    @Test
    public void aGuestsLogInFromTheShelfMenuOpensTheSignInPageAndSignsInThere() throws Exception {
        LocalMainActivity launcher = launch();
        // The guest must be authenticated before the menu is used; the tapped item is then
        // expected to start a page for the server's login.html.
        waitUntilTrue(() -> LoginModel.getInstance().isAuthenticated());
        menu(launcher, "2");
        Intent shown = shadowOf(launcher).getNextStartedActivity();
        assertEquals(server.getUrl() + "/login.html", shown.getStringExtra("URL"));
        Activity page = Robolectric.buildActivity(CommonWebPage.class, shown).setup().get();
        ((BPlusCWebView.Bridge) shadowOf(find(page.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface(BPlusCWebView.BRIDGE_NAME))
                .callNative("authenticate", "{\"msisdn\":\"13800000000\",\"password\":\"secret\"}");
        waitUntilTrue(() -> LoginModel.getInstance().isLoggedIn());
        idle(100);
        assertNotNull(find(launcher.getWindow().getDecorView(), "Account: 13800000000"));
    }

    @Test
    public void aStoreMenuLogoutShowsInTheDrawersAccountLine() throws Exception {
        sim(app, null);
        LocalMainActivity launcher = launch();
        // After sim(app, null) the launcher is expected to show account 00001; waiting for that
        // line makes sure there is a session to log out of.
        waitUntilTrue(() -> find(launcher.getWindow().getDecorView(), "Account: 00001") != null);
        launcher.findViewById(R.id.title_online_book_store_btn).performClick();
        idle(500);
        // The MainScreen is built from the intent the store button started, so it gets the same
        // extras the launcher sent.
        MainScreen store = Robolectric.buildActivity(MainScreen.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle(500);
        menu(store, "33");
        // Both the launcher's drawer and the store's own window must show the logged-out line
        // after the store's menu item tagged 33.
        assertNotNull(find(launcher.getWindow().getDecorView(), "Account: not signed in"));
        assertNotNull(find(store.getWindow().getDecorView(), "Account: not signed in"));
    }

    @Test
    public void aBookmarkSyncKeepsEachRecordsNameAndProgress() throws Exception {
        BookDatabase db = BookDatabase.getInstance(app);
        db.saveSystemBookmark("2001", "Robot Days", 2, "200101", "Episode 1", null, null, 0, "10%");
        db.saveSystemBookmark("9001", "My Own Notes", 1, "900101", "One", null, null, 0, "55%");
        server.addBookmark("5001", "500101", 0);
        sim(app, null);
        launch();
        // Two records are saved locally and one is added on the server, so a count of three means
        // the server's record arrived and neither local one was lost.
        waitUntilTrue(() -> db.getBookmarkList().size() == 3);
        for (BookRecord r : db.getBookmarkList()) {
            if (r.contentId.equals("2001")) {
                assertEquals("10%", r.progress);
            } else if (r.contentId.equals("9001")) {
                assertEquals("My Own Notes", r.contentName);
                assertEquals("55%", r.progress);
            }
        }
    }

    @Test
    public void theShelfMenusSyncKeepsEachListedRecordsNameProgressAndType() throws Exception {
        BookDatabase db = BookDatabase.getInstance(app);
        db.saveSystemBookmark("9001", "My Own Notes", 1, "900101", "One", null, null, 0, "55%");
        server.addBookmark("5001", "500101", 0);
        sim(app, null);
        LocalMainActivity launcher = launch();
        // The launch-time sync brings the count to two, so a bookmark added to the server
        // afterwards can only appear through the menu's sync.
        waitUntilTrue(() -> db.getBookmarkList().size() == 2);
        server.addBookmark("9002", "900201", 0);
        menu(launcher, "0");
        waitUntilTrue(() -> db.getBookmarkList().size() == 3);
        BookRecord own = db.getBookmarkList().stream().filter(r -> r.contentId.equals("9001"))
                .findFirst().get();
        assertEquals("My Own Notes", own.contentName);
        assertEquals("55%", own.progress);
        // The type saved as the integer 1 in saveSystemBookmark reads back as the string 1.
        assertEquals("1", own.contentType);
    }
}

/*
 * Robolectric tests of signing in from web pages. setUp starts a local store server, points the
 * app at it, launches the launcher, waits for the start's sign-in and opens the store screen from
 * the store button. Each test then makes bridge calls as a page would. signIn opens the sign-in
 * page with the store page's authenticate call, checks that the served page has a password field,
 * and signs in through that page's own bridge. The tests check the URL the store page then loads,
 * the saved credentials, the account line, and logout.
 */
package com.obletec.bplusc.web;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launch;
import static com.obletec.bplusc.AppTestSupport.resetPhoneAndNetwork;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntilTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The pages' sign-in through the bridge: a store page's authenticate and logout, the sign-in
 * page. Each starts from the launcher and its store button; the test makes the pages' bridge
 * calls as a page would, on the object the app registers with addJavascriptInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * A success action URL; the store page's last loaded URL must start with it once a sign-in
     * succeeds. The tests append distinct queries to it, so each wait can only pass on a new load.
     */
    private static final String NEXT = "http://wap.bookstore.example/rbc/p/next.jsp";
    private StoreServer server;
    private Application app;
    private MainScreen store;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
        bindNativeService(app);
        LocalMainActivity launcher = launch();
        // The store is opened only after the launcher's start-up sign-in has finished.
        waitUntilTrue(() -> LoginModel.getInstance().isAuthenticated());
        launcher.findViewById(R.id.title_online_book_store_btn).performClick();
        idle(500);
        // The started intent is used without checking its class; SignInJobsTest relies on the
        // store button starting MainScreen.
        store = Robolectric.buildActivity(MainScreen.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle(500);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetPhoneAndNetwork();
    }

    private static WebView webView(Activity screen) {
        return find(screen.getWindow().getDecorView(), WebView.class);
    }

    /** A page's call of window.BCJS.callNative(action, params). */
    private static void call(Activity screen, String action, String params) {
        // The bridge is the object the WebView registered under BRIDGE_NAME, so this call goes
        // where the page's window.BCJS.callNative would.
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        ((BPlusCWebView.Bridge) bridge).callNative(action, params);
        // Runs main-thread work posted by the call before the caller checks any result.
        idle(100);
    }

    private String storePageUrl() {
        return shadowOf(webView(store)).getLastLoadedUrl();
    }

    /** The store page's authenticate: the sign-in page opens and the user signs in there. */
    private Activity signIn(String successAction) throws Exception {
        // The success action is put into the JSON unescaped, so it must not contain a double
        // quote.
        call(store, "authenticate", "{\"successAction\":\"" + successAction + "\"}");
        Intent shown = shadowOf(store).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), shown.getComponent().getClassName());
        String url = shown.getStringExtra("URL");
        // The sign-in page's URL is the server's /login.html.
        assertEquals(server.getUrl() + "/login.html", url);
        // The page is fetched over real HTTP from the test server; the \A delimiter makes the
        // Scanner read the whole body as one token.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("name=\"password\""));
        }
        Activity page = Robolectric.buildActivity(CommonWebPage.class, shown).setup().get();
        // The sign-in page's own authenticate call carries the number and password instead of a
        // success action.
        call(page, "authenticate", "{\"msisdn\":\"13800000000\",\"password\":\"secret\"}");
        waitUntilTrue(() -> LoginModel.getInstance().isLoggedIn());
        // Gives the sign-in page time to finish and the store page time to load the success
        // action.
        idle(500);
        return page;
    }

    @Test
    public void authenticateShowsTheSignInPageWhoseNumberAndPasswordSignInAndThePageGoesOn()
            throws Exception {
        Activity page = signIn(NEXT);
        assertTrue(page.isFinishing());
        // startsWith allows the app to add parameters to the success action's URL.
        assertTrue(storePageUrl(), storePageUrl().startsWith(NEXT));
        assertEquals("13800000000", AppConfig.getSavedUserName());
        assertEquals("secret", AppConfig.getSavedPassword());
        assertTrue(find(store.getWindow().getDecorView(), "Account: 13800000000") != null);
    }

    @Test
    public void aSignedInUsersAuthenticateSignsInAgainAndGoesOnToSuccessAction() throws Exception {
        signIn(NEXT);
        String again = NEXT + "?again=1";
        call(store, "authenticate", "{\"successAction\":\"" + again + "\"}");
        // An already signed-in user gets no sign-in page; the app signs in again in the
        // background.
        assertEquals(null, shadowOf(store).getNextStartedActivity());
        // A wait is needed because the repeated sign-in answers from the server off the main
        // thread.
        waitUntilTrue(() -> storePageUrl().startsWith(again));
        assertTrue(LoginModel.getInstance().isLoggedIn());
    }

    @Test
    public void aLostSessionSignsInAgainWithTheKeptNumberAndPassword() throws Exception {
        signIn(NEXT);
        // Drops the session but keeps the saved number and password, which the next authenticate
        // uses to sign in again.
        LoginModel.resetAuthState();
        call(store, "authenticate", "{\"successAction\":\"" + NEXT + "?kept=1\"}");
        waitUntilTrue(() -> storePageUrl().startsWith(NEXT + "?kept=1"));
        // The renewed sign-in must be a number-and-password one made with the kept number.
        assertEquals(LoginModel.LOGIN_TYPE_USER_PASSWORD, LoginModel.getInstance().getLoginType());
        assertEquals("13800000000", LoginModel.getInstance().getEncodedMsisdn());
        assertTrue(find(store.getWindow().getDecorView(), "Account: 13800000000") != null);
    }

    @Test
    public void logoutSignsOutAndShowsTheSignInPage() throws Exception {
        signIn(NEXT);
        // logout takes no parameters, so null is passed.
        call(store, "logout", null);
        assertFalse(LoginModel.getInstance().isLoggedIn());
        // Logout also clears the saved credentials, so a lost session could no longer sign in
        // again by itself.
        assertFalse(AppConfig.isCredentialsSaved());
        // After logout the sign-in page is shown again.
        Intent shown = shadowOf(store).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(server.getUrl() + "/login.html", shown.getStringExtra("URL"));
    }
}

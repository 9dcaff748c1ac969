package com.obletec.bplusc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.httpservice.session.PhoneStateManager;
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
    private static final String NEXT = "http://wap.bookstore.example/rbc/p/next.jsp";
    private StoreServer server;
    private Application app;
    private MainScreen store;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        AppConfig.init(app);
        AppConfig.setServerUrl(server.getUrl());
        AppConfig.save();
        // The host's part: MainService's own binder is what a bind to the native service gets.
        Intent bind = new Intent("com.norsavio.client.httpservice.aidl.NativeService")
                .setPackage(app.getPackageName());
        MainService service = Robolectric.buildService(MainService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MainService.class), service.onBind(bind));
        LocalMainActivity launcher = Robolectric.buildActivity(LocalMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(3000);
        waitUntil(() -> LoginModel.getInstance().isAuthenticated());
        launcher.findViewById(R.id.title_online_book_store_btn).performClick();
        idle(500);
        store = Robolectric.buildActivity(MainScreen.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        idle(500);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Each test is a new app process: the next one reads its SIM and network anew, as the
        // phone and network state singletons do once per process.
        Field initialized = NetStateManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field phone = PhoneStateManager.class.getDeclaredField("instance");
        phone.setAccessible(true);
        phone.set(null, null);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the store server's replies come in until done, for 10 s at most. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView webView(Activity screen) {
        return webView(screen.getWindow().getDecorView());
    }

    /** A page's call of window.BCJS.callNative(action, params). */
    private static void call(Activity screen, String action, String params) {
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        ((BPlusCWebView.Bridge) bridge).callNative(action, params);
        idle(100);
    }

    private String storePageUrl() {
        return shadowOf(webView(store)).getLastLoadedUrl();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The store page's authenticate: the sign-in page opens and the user signs in there. */
    private Activity signIn(String successAction) throws Exception {
        call(store, "authenticate", "{\"successAction\":\"" + successAction + "\"}");
        Intent shown = shadowOf(store).getNextStartedActivity();
        assertEquals(CommonWebPage.class.getName(), shown.getComponent().getClassName());
        String url = shown.getStringExtra("URL");
        assertEquals(server.getUrl() + "/login.html", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("name=\"password\""));
        }
        Activity page = Robolectric.buildActivity(CommonWebPage.class, shown).setup().get();
        call(page, "authenticate", "{\"msisdn\":\"13800000000\",\"password\":\"secret\"}");
        waitUntil(() -> LoginModel.getInstance().isLoggedIn());
        idle(500);
        return page;
    }

    @Test
    public void authenticateShowsTheSignInPageWhoseNumberAndPasswordSignInAndThePageGoesOn()
            throws Exception {
        Activity page = signIn(NEXT);
        assertTrue(page.isFinishing());
        assertTrue(storePageUrl(), storePageUrl().startsWith(NEXT));
        assertEquals("13800000000", AppConfig.getSavedUserName());
        assertEquals("secret", AppConfig.getSavedPassword());
        assertTrue(shows(store.getWindow().getDecorView(), "Account: 13800000000"));
    }

    @Test
    public void aSignedInUsersAuthenticateSignsInAgainAndGoesOnToSuccessAction() throws Exception {
        signIn(NEXT);
        String again = NEXT + "?again=1";
        call(store, "authenticate", "{\"successAction\":\"" + again + "\"}");
        assertEquals(null, shadowOf(store).getNextStartedActivity());
        waitUntil(() -> storePageUrl().startsWith(again));
        assertTrue(LoginModel.getInstance().isLoggedIn());
    }

    @Test
    public void aLostSessionSignsInAgainWithTheKeptNumberAndPassword() throws Exception {
        signIn(NEXT);
        LoginModel.resetAuthState();
        call(store, "authenticate", "{\"successAction\":\"" + NEXT + "?kept=1\"}");
        waitUntil(() -> storePageUrl().startsWith(NEXT + "?kept=1"));
        assertEquals(LoginModel.LOGIN_TYPE_USER_PASSWORD, LoginModel.getInstance().getLoginType());
        assertEquals("13800000000", LoginModel.getInstance().getEncodedMsisdn());
        assertTrue(shows(store.getWindow().getDecorView(), "Account: 13800000000"));
    }

    @Test
    public void logoutSignsOutAndShowsTheSignInPage() throws Exception {
        signIn(NEXT);
        call(store, "logout", null);
        assertFalse(LoginModel.getInstance().isLoggedIn());
        assertFalse(AppConfig.isCredentialsSaved());
        Intent shown = shadowOf(store).getNextStartedActivity();
        assertNotNull(shown);
        assertEquals(server.getUrl() + "/login.html", shown.getStringExtra("URL"));
    }
}

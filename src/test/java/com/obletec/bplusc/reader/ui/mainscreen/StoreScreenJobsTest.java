package com.obletec.bplusc.reader.ui.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.httpservice.service.MainService;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The store screen's jobs, started from the launcher (the store server replacement on 127.0.0.1,
 * the splash let pass, the start's own sign-in) and its store button.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenJobsTest {
    private static final File SCRIPTS = new File("/data/data/com.norsavio.client/jquery/");
    private StoreServer server;
    private Application app;
    private LocalMainActivity launcher;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        for (File script : SCRIPTS.listFiles() == null ? new File[0] : SCRIPTS.listFiles()) {
            script.delete();
        }
        AppConfig.init(app);
        AppConfig.setServerUrl(server.getUrl());
        AppConfig.save();
        // The host's part: MainService's own binder is what a bind to the native service gets.
        Intent bind = new Intent("com.norsavio.client.httpservice.aidl.NativeService")
                .setPackage(app.getPackageName());
        MainService service = Robolectric.buildService(MainService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MainService.class), service.onBind(bind));
        launcher = Robolectric.buildActivity(LocalMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the store server's replies come in until the start's sign-in stored the catalogs. */
    private void waitForCatalogs() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Cursor stored = DatabaseHelper.getInstance(app).queryCatalogs("48");
            int count = stored.getCount();
            stored.close();
            if (count > 0) {
                return;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the launcher's store button and opens the screen it starts. */
    private MainScreen openStore() {
        launcher.findViewById(R.id.title_online_book_store_btn).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainScreen.class.getName(), intent.getComponent().getClassName());
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return screen;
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

    @Test
    public void eachBottomTabOpensItsPageFromTheSignInsCatalogs() throws Exception {
        waitForCatalogs();
        MainScreen screen = openStore();
        View tabs = screen.getNavigationViews().get("BOTTOM_NAVIGATION_VIEW");
        String[][] pages = {{"TAB_TAG_MONTH", "baoyue_ts.jsp"}, {"TAB_TAG_CLASSIFICATION", "category_ts.jsp"},
                {"TAB_TAG_FREE", "tjPage.jsp"}};
        for (String[] page : pages) {
            tabs.findViewWithTag(page[0]).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            String url = shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl();
            assertTrue(page[0] + ": " + url, url != null && url.contains(page[1]));
        }
    }

    @Test
    public void aChannelChosenInTheDrawerClosesIt() {
        MainScreen screen = openStore();
        screen.drawer.toggleDrawer();
        assertTrue(screen.drawer.isChannelMenuOpen());
        screen.channelBar.findViewWithTag("CHANNEL_TAG_SEARCH").performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(screen.drawer.isChannelMenuOpen());
    }

    @Test
    public void theStartCopiesThePageScripts() throws Exception {
        File dir = SCRIPTS;
        assertTrue(new String(Files.readAllBytes(new File(dir, "jquery-1.8.2.min.js").toPath()), "UTF-8")
                .contains("jQuery v1.8.2"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "zepto.js").toPath()), "UTF-8")
                .contains("Zepto"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "b2c-at-client.js").toPath()), "UTF-8")
                .contains("BCJS.callNative"));
    }
}

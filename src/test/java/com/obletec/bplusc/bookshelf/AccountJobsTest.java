/*
 * Each test starts StoreServer, points the app's settings at it, binds MainService's binder as the
 * native service and starts LocalMainActivity from its launcher intent with the splash let pass.
 * It then drives one account or system job: sign-in with or without a phone number, merging phone
 * and server bookmarks onto the shelf, settings opened without a network, About, the start notice,
 * the exported RemoteService, and the personal page's bridge calls. Teardown stops the server and
 * clears the process-wide statics, so the next test's app signs in and binds anew.
 */
package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.endAppProcess;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launcher;
import static com.obletec.bplusc.AppTestSupport.launcherIntent;
import static com.obletec.bplusc.AppTestSupport.sim;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity;
import com.obletec.bplusc.reader.recentlyread.WlanModifyPassword;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.help.HelpAbout;
import com.obletec.bplusc.httpservice.service.MainService;
import com.norsavio.client.R;
import com.norsavio.client.httpservice.aidl.BlockParcel;
import com.norsavio.client.httpservice.aidl.IRemoteCallBack;
import com.norsavio.client.httpservice.aidl.RemoteRequest;
import com.norsavio.client.httpservice.aidl.RemoteService;

import stub.StoreServer;

/**
 * The account and system jobs, each started from the launcher as the app starts it (the store
 * server replacement on 127.0.0.1, the splash let pass): sign-in, bookmark sync, settings, About,
 * the start notice, the remote service and the personal page's account pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Only launch() sets activity; the start-notice test builds its own activity and leaves this
     * null.
     */
    private StoreServer server;
    private Application app;
    private LocalMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running before useServer, which stores its URL in the app's settings.
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
    }

    @After
    public void tearDown() throws Exception {
        // The server stops first, then the static login, presenter and phone state are cleared for
        // the next test.
        server.stop();
        endAppProcess();
    }

    /**
     * Binding first registers the service for the bind intent, so the activity's bind during setup
     * gets MainService's binder.
     */
    private void launch() {
        bindNativeService(app);
        activity = launcher().get();
    }

    /** The names of the books the shelf shows. */
    private Set<String> shelf() {
        GridView grid = (GridView) activity.getBookShelf().findViewById(R.id.local_gridview);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.book_layout).getVisibility() == View.VISIBLE) {
                names.add(((TextView) cell.findViewById(R.id.book_title)).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void signInGoesOnWithoutAPhoneNumber() throws Exception {
        // A ready SIM with no line-1 number; sign-in must still complete.
        sim(app, null);
        launch();
        // waitUntil gives up silently after 200 polls, so the assertion after it is what reports a
        // sign-in that never came.
        waitUntil(() -> LoginModel.getInstance().isLoggedIn());
        assertTrue(LoginModel.getInstance().isLoggedIn());
    }

    @Test
    public void afterSignInThePhonesAndTheServersReadingRecordsAreOnTheShelf() throws Exception {
        // One bookmark stored on the phone for content 2001.
        BookDatabase.getInstance(app).saveSystemBookmark("2001", "Robot Days", 2, "200101",
                "Episode 1", null, null, 0, "10%");
        // One on the server for content 5001, which the shelf is expected to show as Night Sounds.
        server.addBookmark("5001", "500101", 0);
        sim(app, null);
        launch();
        Set<String> both = new HashSet<String>(Arrays.asList("Robot Days", "Night Sounds"));
        waitUntil(() -> shelf().containsAll(both));
        assertEquals(both, shelf());
        // Exactly two local bookmarks after the merge: the server's is stored once beside the
        // phone's.
        assertEquals(2, BookDatabase.getInstance(app).getBookmarkList().size());
    }

    @Test
    public void settingsOpenedFromTheTitleBarOnAFirstStartWithoutNetworkCloseOnBack() throws Exception {
        // No active network, so this start is a first start without one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        launch();
        // The title bar's placeholder button carries its word, and a tap on the word opens the
        // drawer.
        View channels = find(activity.getWindow().getDecorView(), "Channels");
        // The tap goes through the decor view as a down and up at the word's centre in window
        // coordinates, so it reaches whatever view lies under that point.
        int[] at = new int[2];
        channels.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + channels.getWidth() / 2, at[1] + channels.getHeight() / 2, 0));
        }
        idle(100);
        // viewMode must read 1 before the drawer's settings entry is clicked.
        assertEquals(1, activity.viewMode);
        activity.channelNavigation.findViewWithTag("CHANNEL_TAG_SETTING").performClick();
        idle(500);
        // The shadow only records the started intent; the settings screen is built from it by
        // hand.
        Intent open = shadowOf(activity).getNextStartedActivity();
        SettingCustomer settings = Robolectric.buildActivity(SettingCustomer.class, open).setup().get();
        // A full back press, down then up, must leave the settings screen finishing.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        launch();
        // MENU adds a window; the newest view the window manager holds is taken as the menu, and
        // its item tagged 38 must start HelpAbout.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager()))
                .getViews();
        windows.get(windows.size() - 1).findViewWithTag("38").performClick();
        idle(100);
        HelpAbout about = Robolectric.buildActivity(HelpAbout.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String version = ((TextView) about.findViewById(R.id.version_txt)).getText().toString();
        // The version text must begin with 1.0 and a newline; the message shows the full text on
        // failure.
        assertTrue(version, version.startsWith("1.0\n"));
    }

    @Test
    public void theStoresNoticeShowsAtStart() throws Exception {
        // The launcher is built here rather than through launcher(), which would idle 3000 ms
        // before sign-in is done.
        bindNativeService(app);
        Robolectric.buildActivity(LocalMainActivity.class, launcherIntent()).setup();
        // The sign-in reply comes while the splash shows (the clock stands still meanwhile).
        for (int i = 0; i < 200 && !LoginModel.getInstance().isLoggedIn(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only now does the clock pass the splash, after which the notice dialog must be showing
        // with the server's text.
        idle(3000);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(server.notice, shadowOf(notice).getMessage().toString());
    }

    @Test
    public void anotherAppBindsTheRemoteServiceAndGetsARepliesBody() throws Exception {
        launch();
        // The package manager must resolve this intent to an exported service, which is what lets
        // another app bind it.
        Intent bind = new Intent("com.norsavio.client.httpservice.aidl.RemoteService")
                .setPackage(app.getPackageName());
        ServiceInfo info = app.getPackageManager().resolveService(bind, 0).serviceInfo;
        assertTrue(info.exported);
        // A fresh MainService's binder is wrapped through Stub.asInterface, as a client in another
        // app would do.
        RemoteService remote = RemoteService.Stub.asInterface(
                Robolectric.buildService(MainService.class, bind).create().get().onBind(bind));
        // Slot 0 takes the result code and slot 1 the body; an array lets the callback write them.
        final String[] reply = new String[2];
        Bundle params = new Bundle();
        params.putString("contentId", "1001");
        remote.submitRequest(new RemoteRequest("getContentInfo", params), new IRemoteCallBack.Stub() {
            @Override
            public void onResult(BlockParcel parcel, String result) {
                reply[0] = result;
                reply[1] = parcel.getContent();
            }
        });
        // The callback comes after the server's reply, so the test polls; a result of 0 and a body
        // naming content 1001's title must arrive.
        waitUntil(() -> reply[0] != null);
        assertEquals("0", reply[0]);
        assertTrue(reply[1], reply[1].contains("<contentName>The Lighthouse Keeper</contentName>"));
    }

    @Test
    public void thePersonalPagesAccountCallsOpenTheAccountServicesStandIns() throws Exception {
        launch();
        // The channel switch button opens the drawer from which the personal page is picked.
        activity.findViewById(R.id.top_title_channel_switch_button).performClick();
        idle(100);
        activity.channelNavigation.findViewWithTag("CHANNEL_TAG_MYSPACE").performClick();
        // The start may come only after queued work runs, so the test polls with peek, which
        // leaves the intent for the next line.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        MainScreen personal = Robolectric.buildActivity(MainScreen.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The bridge object registered on the page's BPlusCWebView under BRIDGE_NAME is called
        // directly, as the page's script would call it.
        BPlusCWebView.Bridge bridge = (BPlusCWebView.Bridge) shadowOf(
                find(personal.getWindow().getDecorView(), BPlusCWebView.class))
                .getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        // Three parallel arrays: call i must start pages[i], whose first content child shows
        // texts[i].
        String[] calls = {"startChangePassword", "startSetSecurityQuestion"};
        List<Class<? extends Activity>> pages = Arrays.asList(WlanModifyPassword.class,
                MySpaceSetSecurityQuestionActivity.class);
        int[] texts = {R.string.account_standin_password, R.string.account_standin_security};
        for (int i = 0; i < calls.length; i++) {
            bridge.callNative(calls[i], null);
            idle(100);
            Intent open = shadowOf(personal).getNextStartedActivity();
            assertEquals(pages.get(i).getName(), open.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(pages.get(i), open).setup().get();
            TextView shown = (TextView) ((ViewGroup) page.findViewById(android.R.id.content))
                    .getChildAt(0);
            assertEquals(app.getString(texts[i]), shown.getText().toString());
        }
    }
}

/*
 * Drives each download path from a user's entry point: a store page's script calling the app, the
 * newsstand, the download manager's list and the shelf's About screen with its update check. The
 * app talks to a local StoreServer, and the test can stop a transfer partway by giving the server
 * a CountDownLatch in hold. Robolectric only records service starts, so pump passes each recorded
 * DownloadContentService intent to the one service instance by hand. waitUntil repeatedly sleeps,
 * idles the main looper and pumps until a condition holds. The assertions then read the
 * DownloadDao rows, the files on disk and the captions the screens show.
 */
package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launcher;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadEntry;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.help.HelpAbout;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.CommonWebPage;
import com.obletec.bplusc.web.NewsstandWebPage;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * Downloads as a user starts them: a store page's download call through the page's BCJS bridge,
 * the shelf, the newsstand and its menu, the download manager, and the update check from the
 * shelf's menu; against the store server replacement. The host's part: the download service is
 * started with the intents the app starts it with.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Gives each test a fresh folder for the files the server sends, so tests do not see each
     * other's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown. Its filesDir, hold and ranges fields are set or
     * read by the tests.
     */
    private StoreServer server;
    private Application app;
    /**
     * Only set by launch, so grid and state need launch to have run first.
     */
    private LocalMainActivity activity;
    /**
     * Built once per test. Every intent that pump passes on goes to this one instance.
     */
    private DownloadContentService service;

    /**
     * The steps run in order: start the server, point the app at it, give the paths free space,
     * clear the static service holders, then bind and build the service.
     */
    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), app.getFilesDir()}) {
            // Registers 100000 blocks of total, free and available space on the shadowed StatFs
            // for each path, so a free-space check finds room.
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
        // Registers the literal "/sdcard/" path with the same numbers.
        ShadowStatFs.registerStats("/sdcard/", 100000, 100000, 100000);
        // Clears the static nativeService field by reflection, so a service bound in an earlier
        // test is not reused before bindNativeService runs.
        Field held = AbsPresenter.class.getDeclaredField("nativeService");
        held.setAccessible(true);
        held.set(null, null);
        // Cleared for the same reason: no controller instance is carried over from an earlier
        // test.
        DownloadContentController.instance = null;
        bindNativeService(app);
        service = Robolectric.buildService(DownloadContentService.class).create().get();
    }

    /**
     * Counts down any hold that is still set before stopping the server, so a transfer blocked on
     * it can finish.
     */
    @After
    public void tearDown() {
        // Tests that clear hold to null, or never set it, skip the countdown.
        if (server.hold != null) {
            server.hold.countDown();
        }
        server.stop();
    }

    /**
     * Starts the main activity through the launcher and returns its shelf grid.
     */
    private GridView launch() {
        activity = launcher().get();
        return grid();
    }

    /**
     * The grid is looked up again on each call rather than kept, so callers see the views as they
     * are now.
     */
    private GridView grid() {
        return (GridView) activity.getBookShelf().findViewById(R.id.local_gridview);
    }

    /** Hands the download service the intents the app started it with. */
    private void pump() {
        // Empties the queue of recorded service starts. Intents for any other component are
        // dropped, not passed on.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (i.getComponent() != null && DownloadContentService.class.getName()
                    .equals(i.getComponent().getClassName())) {
                // The flags argument is 0 and the start id is always 1.
                service.onStartCommand(i, 0, 1);
            }
        }
    }

    /** Lets the server's replies and the downloads go on until done, for 15 s at most. */
    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of a 30 ms sleep plus 30 ms of idling. The condition is checked before each
        // round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle(30);
            pump();
        }
        // Checks once more after the loop, so a condition still false after the last round fails
        // the test here.
        assertTrue(done.getAsBoolean());
    }

    /** A call of the page's script into the app, through the bridge the page finds as BCJS. */
    private static void call(View page, String action, String params) {
        // Takes the first BPlusCWebView inside the page's views and calls its registered
        // JavaScript interface directly, with no script running.
        BPlusCWebView web = find(page, BPlusCWebView.class);
        ((BPlusCWebView.Bridge) shadowOf(web).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME))
                .callNative(action, params);
        // Lets the main looper handle whatever the bridge call posted before the test goes on.
        idle(100);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the state caption of the first grid cell whose title matches, or null when no child
     * view has that title.
     */
    private String state(String name) {
        GridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.book_title))) {
                return text(grid.getChildAt(i), R.id.book_state);
            }
        }
        return null;
    }

    /**
     * Writes 2097275 bytes, just over 2 MiB. The Random is seeded with the name's length, so the
     * same name always gives the same bytes, and the bytes are returned for comparison.
     */
    private static byte[] bigFile(File dir, String name) throws Exception {
        byte[] bytes = new byte[2 * 1024 * 1024 + 123];
        new Random(name.length()).nextBytes(bytes);
        Files.write(new File(dir, name).toPath(), bytes);
        return bytes;
    }

    /**
     * Returns the stored row for this content and chapter. Tests use a null result to mean the row
     * is gone.
     */
    private DownloadData row(String contentId, String chapterId) {
        return new DownloadDao(app).query(contentId, chapterId);
    }

    /** The progress text of a download held after its first 800 KB part. */
    private static String firstPart(String state) {
        // Percent of the file in hand after 819201 bytes, kept to one decimal place.
        // 819201*1000/2097275 is 390 after integer division, and 390/10.0 gives "Downloading
        // 39.0%".
        return state + " " + (819201L * 1000 / (2 * 1024 * 1024 + 123) / 10.0) + "%";
    }

    @Test
    public void aStorePagesChaptersDownloadOntoTheShelfWithProgressAndTheShelfDeletesThem()
            throws Exception {
        // night-1 is the large generated file, so its transfer stays on the held first part.
        // night-2 is copied from the server's data files.
        byte[] sound = bigFile(folder.getRoot(), "night-1.wav");
        Files.copy(new File(StoreServer.DATA, "files/night-2.wav").toPath(),
                new File(folder.getRoot(), "night-2.wav").toPath());
        server.filesDir = folder.getRoot();
        // The server stops sending once this latch is reached, until the test counts it down.
        server.hold = new CountDownLatch(1);
        launch();
        CommonWebPage store = Robolectric.buildActivity(CommonWebPage.class,
                new Intent().putExtra("URL", server.getUrl() + "/store")).setup().get();
        View page = store.getWindow().getDecorView();
        String chapter = "{\"contentType\":\"5\",\"contentID\":\"5001\",\"contentName\":\"Night Sounds\","
                + "\"authorName\":\"Di Sample\",\"chapterID\":\"%s\",\"chapterName\":\"%s\"}";
        call(page, "download", String.format(chapter, "500101", "Crickets"));
        // The progress caption only appears once the first part has arrived and the transfer is
        // paused on the hold.
        waitUntil(() -> firstPart("Downloading").equals(state("Night Sounds")));
        // The page sent no cover, and no error dialog comes of it.
        assertFalse(ErrorDialog.isShowing(store));

        // A second chapter of the same book is a download of its own.
        call(page, "download", String.format(chapter, "500102", "Owls"));
        // Released only after the second chapter is asked for, so both chapters are in progress
        // together.
        server.hold.countDown();
        // The second chapter's row is checked for null first, because it may not have been written
        // yet when the condition is evaluated.
        waitUntil(() -> row("5001", "500102") != null
                && row("5001", "500102").state == DownloadState.DOWNLOAD_FINISH.ordinal()
                && row("5001", "500101").state == DownloadState.DOWNLOAD_FINISH.ordinal());
        File crickets = new File(row("5001", "500101").filePath);
        File owls = new File(row("5001", "500102").filePath);
        assertArrayEquals(sound, Files.readAllBytes(crickets.toPath()));
        assertArrayEquals(Files.readAllBytes(new File(StoreServer.DATA, "files/night-2.wav").toPath()),
                Files.readAllBytes(owls.toPath()));
        // Lets the shelf redraw after the rows finish. A finished book then shows an empty state
        // caption.
        idle(100);
        assertEquals("", state("Night Sounds"));

        // Batch delete with the files.
        activity.getBookShelf().findViewById(R.id.btn_del).performClick();
        // Select-all and delete only exist once the shelf is in delete mode.
        idle(100);
        activity.getBookShelf().findViewById(R.id.local_selectAll_button).performClick();
        activity.getBookShelf().findViewById(R.id.local_delete_button).performClick();
        idle(100);
        // Ticking this box in the delete confirmation makes the delete remove the downloaded
        // files, not only the rows.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((android.widget.CheckBox) dialog.findViewById(R.id.DialogImage_checkbox)).setChecked(true);
        find(dialog, "OK").performClick();
        idle(100);
        assertNull(row("5001", "500101"));
        assertNull(row("5001", "500102"));
        assertFalse(crickets.exists());
        assertFalse(owls.exists());
    }

    @Test
    public void aStorePagesBatchDownloadFetchesEveryFascicle() throws Exception {
        // server.filesDir is not set here, and the results are compared with the files under
        // StoreServer.DATA.
        launch();
        CommonWebPage store = Robolectric.buildActivity(CommonWebPage.class,
                new Intent().putExtra("URL", server.getUrl() + "/store")).setup().get();
        call(store.getWindow().getDecorView(), "batchDownloadFascicle", "{\"contentType\":\"5\","
                + "\"contentID\":\"5001\",\"contentName\":\"Night Sounds\"}");
        // Each lookup is repeated inside the condition, because the row and its fascicle list may
        // not exist yet.
        waitUntil(() -> new DownloadDao(app).queryData("5001") != null
                && new DownloadDao(app).queryData("5001").state == DownloadState.DOWNLOAD_FINISH.ordinal()
                && new DownloadDao(app).queryData("5001").fascicles.get(1).status
                        == DownloadState.DOWNLOAD_FINISH.ordinal());
        // Each fascicle is checked against the data file of the same position: night-1 for index 0
        // and night-2 for index 1.
        List<DownloadEntry> parts = new DownloadDao(app).queryData("5001").fascicles;
        assertEquals(2, parts.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), parts.get(i).status);
            assertArrayEquals(Files.readAllBytes(new File(StoreServer.DATA, "files/night-" + (i + 1)
                    + ".wav").toPath()), Files.readAllBytes(new File(parts.get(i).filePath).toPath()));
        }
    }

    /** The newsstand's MENU item 70 opens the download manager; returns it. */
    private DMActivity openManager() {
        // The options window the MENU key opens is the last view in the shadowed window manager.
        // The item tagged "70" opens the manager.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager()))
                .getViews();
        windows.get(windows.size() - 1).findViewWithTag("70").performClick();
        idle(100);
        // Robolectric records the started activity instead of launching it, so the manager is
        // built here from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DMActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DMActivity.class, intent).setup().get();
    }

    @Test
    public void theNewsstandsPaperDownloadsIntoTheManagerWhichPausesResumesAndDeletesIt()
            throws Exception {
        // Large enough that the hold stops the paper after its first part.
        byte[] paper = bigFile(folder.getRoot(), "daily-1.txt");
        server.filesDir = folder.getRoot();
        server.hold = new CountDownLatch(1);
        launch();
        activity.titleView.performClick();
        idle(100);
        NewsstandWebPage newsstand = (NewsstandWebPage) activity.contentContainer.getChildAt(0);
        DMActivity manager = openManager();
        View dm = manager.getWindow().getDecorView();
        // Shows the list of downloads in progress, where the new paper is expected to appear.
        dm.findViewById(R.id.download_manage_tab_start).performClick();

        call(newsstand, "download", "{\"contentType\":\"7\",\"contentID\":\"7001\","
                + "\"contentName\":\"Daily Sample\"}");
        // On the mobile network the paper waits for the user's go-ahead.
        assertTrue(server.ranges.isEmpty());
        // The continue button of the dialog that asks for the go-ahead.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                manager.getString(R.string.button_download_continue)).performClick();
        // Waits until ranges has two entries and the in-progress list shows exactly one item.
        waitUntil(() -> server.ranges.size() == 2 && find(dm, ListView.class) != null
                && find(dm, ListView.class).getChildCount() == 1);
        ListView list = find(dm, ListView.class);
        idle(100);
        View item = list.getChildAt(0);
        assertEquals("Daily Sample", ((TextView) find(item, TextView.class)).getText().toString());
        // While the download runs, the item's second text is the pause caption.
        assertEquals(manager.getString(R.string.download_manage_status_pause), statusText(item));

        // Pause: the caption offers to start again.
        find(item, manager.getString(R.string.download_manage_status_pause)).performClick();
        // Passes the pause intent to the service before the hold is released, so the pause is
        // applied before the transfer gets past its first part.
        pump();
        server.hold.countDown();
        String start = manager.getString(R.string.download_manage_status_start);
        waitUntil(() -> row("7001", null).state == DownloadState.DOWNLOAD_PAUSE.ordinal()
                && find(find(dm, ListView.class), start) != null);
        // The partial file holds exactly the 819201 bytes that came before the hold.
        assertEquals(819201, new File(row("7001", null).filePath).length());

        // Start again, from the rest of the file.
        server.hold = null;
        find(find(dm, ListView.class), start).performClick();
        // The whole file matching the generated bytes shows the download continued and the file
        // was completed.
        waitUntil(() -> row("7001", null).state == DownloadState.DOWNLOAD_FINISH.ordinal());
        File file = new File(row("7001", null).filePath);
        assertArrayEquals(paper, Files.readAllBytes(file.toPath()));

        // Downloaded: a long press offers Delete, which removes row and file.
        dm.findViewById(R.id.download_manage_tab_completed).performClick();
        idle(100);
        list = find(dm, ListView.class);
        // 2097275 bytes, just over 2 MiB, shows as "2.0M".
        assertEquals("2.0M", sizeText(list.getChildAt(0)));
        list.getChildAt(0).performLongClick();
        idle(100);
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Clicks the first entry of the long-press menu, which is Delete.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle(100);
        assertNull(row("7001", null));
        assertFalse(file.exists());
    }

    @Test
    public void theManagerGivesAFinishedPapersSizeInMegabytes() {
        // A finished row written straight to the database, with no download and no file behind it.
        DownloadData paper = new DownloadData();
        paper.contentId = "7001";
        paper.contentType = "7";
        paper.name = "Daily Sample";
        paper.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        paper.totalSize = 42;
        new DownloadDao(app).insertDownloadData(paper);
        View dm = Robolectric.buildActivity(DMActivity.class).setup().get().getWindow().getDecorView();
        // A total size of 42 bytes rounds down to "0.0M" in the finished list.
        assertEquals("0.0M", sizeText(find(dm, ListView.class).getChildAt(0)));
    }

    /**
     * Relies on the order of the item's texts: the status caption is the second one.
     */
    private static String statusText(View item) {
        return texts(item).get(1);
    }

    /**
     * The size is the last text in the item.
     */
    private static String sizeText(View item) {
        List<String> texts = texts(item);
        return texts.get(texts.size() - 1);
    }

    /**
     * Collects the texts depth-first in child order, with a parent's own text before its
     * children's.
     */
    private static List<String> texts(View v) {
        List<String> texts = new java.util.ArrayList<String>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void aDeleteOfAFinishedDownloadThroughTheServiceRemovesRowAndFile() throws Exception {
        // A finished row whose file path points to a real, empty file, so the test can check that
        // the file is deleted.
        DownloadData done = new DownloadData();
        done.contentId = done.bookId = "1001";
        done.contentType = "1";
        done.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        File file = new File(app.getFilesDir(), "1001.txt");
        file.createNewFile();
        done.filePath = file.getPath();
        new DownloadDao(app).insertDownloadData(done);
        launch();
        Bundle delete = new Bundle();
        delete.putSerializable("downloadData", done);
        // The presenter gets no handler, so the test checks the result only through the database
        // and the file.
        new DownloadContentPresenter(app, null, DownloadType.DOWNLOAD_DELETE).sendRequest(delete);
        // The delete only runs once pump passes the service its intent, so the loop here is what
        // carries the request through.
        waitUntil(() -> row("1001", null) == null && !file.exists());
    }

    /** MENU on the shelf, About, then its update check. */
    private HelpAbout checkUpdate() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager()))
                .getViews();
        // Tag "38" is the About item. Its activity is recorded on the shelf activity, and
        // HelpAbout is built from that intent.
        windows.get(windows.size() - 1).findViewWithTag("38").performClick();
        idle(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HelpAbout about = Robolectric.buildActivity(HelpAbout.class, intent).setup().get();
        about.findViewById(R.id.check_update).performClick();
        return about;
    }

    @Test
    public void theUpdateIsFoundDownloadedAndHandedToTheInstaller() throws Exception {
        // Makes the app see external storage as mounted while the update is downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        HelpAbout about = checkUpdate();
        // The update check only asks for the upgrade screen after the server has replied.
        waitUntil(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(UpgradeDialog.class.getName(), intent.getComponent().getClassName());
        UpgradeDialog upgrade = Robolectric.buildActivity(UpgradeDialog.class, intent).setup().get();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Version 2.0: the download manager keeps its list.\n",
                text(dialog, R.id.dialog_text));
        find(dialog, upgrade.getString(R.string.button_confirm)).performClick();
        idle(100);

        // The installer intent is started on the application, not on the dialog's activity, so the
        // loop checks the application's recorded starts.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the install intent points to must hold exactly the bytes of the server's
        // package file.
        assertArrayEquals(Files.readAllBytes(new File(StoreServer.DATA, "files/reader-2.0.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void theNewestVersionHearsThereIsNoUpdate() throws Exception {
        // Gives the app the version name "2.0", so the check finds nothing newer to offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionName = "2.0";
        launch();
        HelpAbout about = checkUpdate();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(about.getString(R.string.help_abort_not_have_update),
                ShadowToast.getTextOfLatestToast());
        // No upgrade screen is started when there is no update.
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}

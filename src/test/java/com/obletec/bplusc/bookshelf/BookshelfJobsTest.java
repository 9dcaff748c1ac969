/*
 * Each test starts StoreServer, registers free space for downloads and seeds the database with a
 * finished download, a running download and a system bookmark. It then starts LocalMainActivity
 * from its launcher intent and drives the shelf through its own views: grid taps, long presses,
 * the filter and search popups, the delete dialogs, the MENU window and the channel drawer.
 * Results are read back from started activity and service intents, download rows, files on disk
 * and the grid's visible titles. The helpers find cells by title, read the latest dialog or popup,
 * and drain queued service starts so each check sees only the request it caused.
 */
package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launcher;
import static com.obletec.bplusc.AppTestSupport.sim;
import static com.obletec.bplusc.AppTestSupport.tapShelfBook;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.help.HelpAbout;
import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadMoreActivity;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreen;
import com.obletec.bplusc.settings.SettingCustomer;
import com.obletec.bplusc.web.CommonWebPage;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The bookshelf's jobs, each started from the launcher as the app starts it (the store server
 * replacement on 127.0.0.1, the splash let pass) and done through the shelf's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfJobsTest {
    private StoreServer server;
    private Application app;
    private ActivityController<LocalMainActivity> controller;
    private LocalMainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
        // The host's part: the device has room for downloads.
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), app.getFilesDir()}) {
            // 100000 blocks total, free and available on both storage roots, so any free-space
            // check before a download or open passes.
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
        // On the shelf: a finished download, a running one and a book read online.
        download("1001", "1", "The Lighthouse Keeper", "Ann Sample", DownloadState.DOWNLOAD_FINISH);
        // A running download, which a tap pauses or resumes instead of opening.
        download("1002", "1", "River Tales", "Ben Sample", DownloadState.DOWNLOAD_STARTING);
        BookDatabase.getInstance(app).saveSystemBookmark("2001", "Robot Days", 2, "200101",
                "Episode 1", null, null, 0, "10%");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * contentId and bookId share the id. The title is written as name, two spaces and the author
     * in brackets, which the detail dialog shows as an author line. An empty file at
     * filesDir/id.txt is created so deletes can be checked on disk.
     */
    private void download(String id, String type, String name, String author, DownloadState state)
            throws Exception {
        DownloadData book = new DownloadData();
        book.contentId = book.bookId = id;
        book.contentType = type;
        book.contentName = name;
        book.title = name + "  ( " + author + " )";
        book.progress = "35.0";
        book.state = state.ordinal();
        book.filePath = new File(app.getFilesDir(), id + ".txt").getPath();
        new File(book.filePath).createNewFile();
        new DownloadDao(app).insertDownloadData(book);
    }

    /** Starts the launcher and lets the splash pass; returns the shelf's grid. */
    private GridView launch() {
        bindNativeService(app);
        controller = launcher();
        activity = controller.get();
        return grid();
    }

    /**
     * Looked up again on every call, so polling loops see the shelf's current grid.
     */
    private GridView grid() {
        return (GridView) activity.getBookShelf().findViewById(R.id.local_gridview);
    }

    /** The names of the books a grid shows. */
    private static HashSet<String> names(GridView grid) {
        HashSet<String> names = new HashSet<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.book_layout).getVisibility() == View.VISIBLE) {
                names.add(text(grid.getChildAt(i), R.id.book_title));
            }
        }
        return names;
    }

    private static HashSet<String> set(String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Matches titles whatever their visibility and fails with the visible names when none matches.
     */
    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(text(grid.getChildAt(i), R.id.book_title))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown: " + names(grid));
    }

    private static boolean checked(GridView grid, String name) {
        return ((CheckBox) cell(grid, name).findViewById(R.id.mCheckBox)).isChecked();
    }

    /**
     * Each click is followed by 100 ms of idling so posted work runs before the next check.
     */
    private void click(int id) {
        activity.getBookShelf().findViewById(id).performClick();
        idle(100);
    }

    /**
     * waitUntil returns silently on timeout, so the assertion carries the shown names as its
     * message.
     */
    private void waitFor(final String name) throws InterruptedException {
        waitUntil(() -> names(grid()).contains(name));
        assertTrue(names(grid()).toString(), names(grid()).contains(name));
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Confirms the latest dialog through the button whose text is exactly OK.
     */
    private static void confirm() {
        find(dialog(), "OK").performClick();
        idle(100);
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Presses MENU and taps the shelf menu's item with the tag. */
    private void menu(String tag) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(100);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager()))
                .getViews();
        windows.get(windows.size() - 1).findViewWithTag(tag).performClick();
        idle(100);
    }

    /**
     * Consumes the next started intent, so each call checks a different start.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next request the download service was started with. */
    private downloadContent downloadRequest() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (i.getSerializableExtra("download") != null) {
                return (downloadContent) i.getSerializableExtra("download");
            }
        }
        return null;
    }

    @Test
    public void shelfShowsItsBooksAndATapOpensThemOrPausesAndResumesADownload() throws Exception {
        GridView grid = launch();
        // Both downloads and the bookmark's book are listed, whatever their state.
        assertEquals(set("The Lighthouse Keeper", "River Tales", "Robot Days"), names(grid));

        tapShelfBook(grid, "The Lighthouse Keeper");
        Intent reader = started(BookReader.class);
        assertEquals("1001", reader.getStringExtra("CONTENT_ID_TAG"));
        // A finished download opens the text reader with its content id and DOWNLOAD_FLAG true.
        assertTrue(reader.getBooleanExtra("DOWNLOAD_FLAG", false));
        tapShelfBook(grid, "Robot Days");
        reader = started(ComicReader.class);
        assertEquals("200101", reader.getStringExtra("CHAPTER_ID_TAG"));
        // The bookmark's book opens ComicReader at chapter 200101, and the default true makes this
        // check need an explicit false.
        assertFalse(reader.getBooleanExtra("DOWNLOAD_FLAG", true));

        // Requests queued during launch are drained so the next one is the tap's.
        while (downloadRequest() != null) {
        }
        tapShelfBook(grid, "River Tales");
        downloadContent request = downloadRequest();
        // The first tap on a running download sends a pause for 1002; the second sends a start.
        assertEquals(DownloadType.DOWNLOAD_PAUSE, request.getRequestMsgType());
        assertEquals("1002", request.getmDownloadData().contentId);
        tapShelfBook(grid, "River Tales");
        assertEquals(DownloadType.DOWNLOAD_START, downloadRequest().getRequestMsgType());
    }

    @Test
    public void aDownloadThatFinishesWhileTheShelfIsShownOpensOnATap() {
        GridView grid = launch();
        // What the download service does when a download finishes: the row, then the broadcast.
        DownloadData finished = new DownloadDao(app).queryData("1002");
        finished.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        new DownloadDao(app).updateDownloadData(finished);
        app.sendBroadcast(new Intent("CLIENT_DOWNLOAD_BROADCAST_listenlistencpxy")
                .putExtra("downloadData", finished));
        // Idling lets the shelf's receiver handle the broadcast before the tap.
        idle(100);
        tapShelfBook(grid, "River Tales");
        assertTrue(started(BookReader.class).getBooleanExtra("DOWNLOAD_FLAG", false));
    }

    @Test
    public void filterChangesTheGridAndTheNextReloadKeepsIt() {
        GridView grid = launch();
        click(R.id.btn_filter);
        popup().findViewById(R.id.online).performClick();
        idle(100);
        // The online filter leaves only the bookmark's book; the local filter leaves only the
        // downloads.
        assertEquals(set("Robot Days"), names(grid));
        click(R.id.btn_filter);
        popup().findViewById(R.id.local).performClick();
        idle(100);
        assertEquals(set("The Lighthouse Keeper", "River Tales"), names(grid));

        // A pause and resume reloads the shelf, which must keep the local filter.
        controller.pause().resume();
        idle(100);
        assertEquals(set("The Lighthouse Keeper", "River Tales"), names(grid));
        click(R.id.btn_filter);
        popup().findViewById(R.id.all).performClick();
        idle(100);
        assertEquals(3, names(grid).size());
    }

    @Test
    public void searchListsTitleOrAuthorMatchesAndOpensOne() {
        launch();
        click(R.id.btn_search);
        ((EditText) popup().findViewById(R.id.keyword_text)).setText("ben sample");
        popup().findViewById(R.id.search_button).performClick();
        Intent search = started(LocalSearchActivity.class);

        LocalSearchActivity results = Robolectric.buildActivity(LocalSearchActivity.class, search)
                .setup().get();
        GridView grid = (GridView) results.findViewById(R.id.offline_gridview);
        assertEquals(set("River Tales"), names(grid));
        tapShelfBook(grid, "River Tales");
        Intent reader = shadowOf(results).getNextStartedActivity();
        assertEquals("1002", reader.getStringExtra("CONTENT_ID_TAG"));

        // The same intent with a keyword matching nothing gives an empty grid and the empty-result
        // hint.
        results = Robolectric.buildActivity(LocalSearchActivity.class,
                new Intent(search).putExtra("keyword", "ocean")).setup().get();
        assertEquals(0, names((GridView) results.findViewById(R.id.offline_gridview)).size());
        assertEquals(results.getString(R.string.search_result_empty),
                text(results.getWindow().getDecorView(), R.id.search_result_hint));
    }

    @Test
    public void longPressShowsTheDetailWhoseDeleteRemovesRowAndFile() {
        GridView grid = launch();
        cell(grid, "The Lighthouse Keeper").performLongClick();
        idle(100);
        // Name, author, type and progress come from the row built in download(): contentType 1
        // shows as Book and progress as stored.
        assertEquals("The Lighthouse Keeper", text(dialog(), R.id.book_name));
        assertEquals("Author: Ann Sample", text(dialog(), R.id.author));
        assertEquals("Type: Book", text(dialog(), R.id.type));
        assertEquals("35.0", text(dialog(), R.id.progress_text));

        // Delete asks for confirmation; only after OK are the row, the file and the cell gone.
        dialog().findViewById(R.id.delete).performClick();
        idle(100);
        confirm();
        assertEquals(set("River Tales", "Robot Days"), names(grid));
        assertNull(new DownloadDao(app).queryData("1001"));
        assertFalse(new File(app.getFilesDir(), "1001.txt").exists());
    }

    @Test
    public void theDetailHidesOnlyAMissingTypeAndOpensForATitleWithAnOpenBracket() throws Exception {
        // An empty content type must hide only the type line; the author line stays.
        download("1009", "", "Loose Leaves", "Bo Sample", DownloadState.DOWNLOAD_FINISH);
        download("1010", "1", "Draft Notes", "Cy Sample", DownloadState.DOWNLOAD_FINISH);
        DownloadDao dao = new DownloadDao(app);
        DownloadData draft = dao.queryData("1010");
        // A title with an unmatched bracket must still open the detail with the name and no author
        // line.
        draft.title = "Draft Notes (2) (unfinished";
        dao.updateDownloadData(draft);
        GridView grid = launch();
        cell(grid, "Loose Leaves").performLongClick();
        idle(100);
        assertEquals("Author: Bo Sample", text(dialog(), R.id.author));
        assertFalse(dialog().findViewById(R.id.type).isShown());

        cell(grid, "Draft Notes").performLongClick();
        idle(100);
        assertEquals("Draft Notes", text(dialog(), R.id.book_name));
        assertFalse(dialog().findViewById(R.id.author).isShown());
    }

    @Test
    public void batchModeSelectsAllCancelsAndDeletesTheSelectedWithASerialsFiles()
            throws Exception {
        // A fourth finished download, content type 5, whose file the delete dialog's checkbox
        // decides about.
        download("5001", "5", "Night Sounds", "Di Sample", DownloadState.DOWNLOAD_FINISH);
        GridView grid = launch();
        // The delete button enters batch mode, where select all must check every visible cell and
        // cancel must clear them.
        click(R.id.btn_del);
        click(R.id.local_selectAll_button);
        for (String name : names(grid)) {
            assertTrue(name, checked(grid, name));
        }
        click(R.id.local_cancelSelect_button);
        assertFalse(checked(grid, "Night Sounds"));

        // In batch mode a tap toggles a cell's selection instead of opening the book.
        tapShelfBook(grid, "Night Sounds");
        tapShelfBook(grid, "Robot Days");
        click(R.id.local_delete_button);
        // The confirm dialog shows a checkbox for the files; with it checked, 5001's row and file
        // go, and deleting Robot Days leaves no bookmark.
        CheckBox deleteFiles = (CheckBox) dialog().findViewById(R.id.DialogImage_checkbox);
        assertTrue(deleteFiles.isShown());
        deleteFiles.setChecked(true);
        confirm();
        assertEquals(set("The Lighthouse Keeper", "River Tales"), names(grid));
        assertNull(new DownloadDao(app).queryData("5001"));
        assertFalse(new File(app.getFilesDir(), "5001.txt").exists());
        assertEquals(0, BookDatabase.getInstance(app).getBookmarkList().size());
    }

    @Test
    public void afterABatchDeleteSelectAllTakesOnlyTheBooksLeft() {
        GridView grid = launch();
        click(R.id.btn_del);
        tapShelfBook(grid, "Robot Days");
        click(R.id.local_delete_button);
        confirm();
        assertEquals(set("The Lighthouse Keeper", "River Tales"), names(grid));

        // Requests from the launch and the first delete are drained so only the second delete's
        // remain.
        while (downloadRequest() != null) {
        }
        click(R.id.local_selectAll_button);
        click(R.id.local_delete_button);
        confirm();
        assertEquals(0, names(grid).size());
        // Deleting both downloads sends exactly one download request, for the running 1002, and
        // none for the finished one.
        assertEquals("1002", downloadRequest().getmDownloadData().contentId);
        assertNull(downloadRequest());
    }

    @Test
    public void menuSyncBringsTheServersBookmarksAfterLoginAndOpensHelpAboutAndQuit()
            throws Exception {
        // The host's part: a SIM and its network, with which the app signs in by itself.
        sim(app, "13800000000");
        // Removing setUp's bookmark leaves the server's bookmark as the only way Night Sounds can
        // reach the shelf.
        BookDatabase.getInstance(app).clearBookmarks();
        server.addBookmark("5001", "500101", 0);
        launch();
        waitFor("Night Sounds");

        // Added after the startup sync, so Daily Sample can appear only through the menu item
        // tagged 0.
        server.addBookmark("7001", "700101", 0);
        menu("0");
        waitFor("Daily Sample");
        // Tags 5, 38 and 6 must start the help page, About and the quit alert.
        menu("5");
        started(HelpMainPage.class);
        menu("38");
        started(HelpAbout.class);
        menu("6");
        started(ShowQuitAlert.class);
    }

    @Test
    public void drawerChannelsOpenTheirScreens() throws Exception {
        launch();
        // Parallel arrays: picking tags[i] in the drawer must start screens[i].
        String[] tags = {"CHANNEL_TAG_SETTING", "CHANNEL_TAG_SEARCH", "5",
                "CHANNEL_TAG_RECENTREAD"};
        Class<?>[] screens = {SettingCustomer.class, CommonWebPage.class, MainScreen.class,
                RecentlyReadMoreActivity.class};
        for (int i = 0; i < tags.length; i++) {
            // The drawer is opened before each pick, and viewMode must read 1 each time.
            activity.findViewById(R.id.top_title_channel_switch_button).performClick();
            idle(100);
            assertEquals(1, activity.viewMode);
            activity.channelNavigation.findViewWithTag(tags[i]).performClick();
            // Some channels start their screen only after queued work, so the test polls without
            // consuming the intent.
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent screen = started(screens[i]);
            // Channel 5 must pass its own tag under CHANNEL_TAG_KEY.
            if ("5".equals(tags[i])) {
                assertEquals("5", screen.getStringExtra("CHANNEL_TAG_KEY"));
            }
        }
        // Batch mode is entered first; channel 8 must then show the shelf with the batch bar
        // hidden.
        click(R.id.btn_del);
        activity.findViewById(R.id.top_title_channel_switch_button).performClick();
        activity.channelNavigation.findViewWithTag("8").performClick();
        idle(500);
        assertTrue(activity.isBookShelfShown());
        assertFalse(activity.getBookShelf().findViewById(R.id.local_bottom_layout).isShown());
    }
}

package com.obletec.bplusc.reader.listeningbook;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.endAppProcess;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.findButton;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launch;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.CommonWebPage;

import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The audio book player's jobs, the book opened as the user opens it (a store page's
 * startCommonReader call, or the bookshelf), against the store server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBookJobsTest {
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private StoreServer server;
    private Application app;
    private ActivityController<ListeningBookActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The store's files: the sample short chapter, and a long second chapter.
        File shortWav = new File(StoreServer.DATA, "files/night-1.wav");
        Files.copy(shortWav.toPath(), new File(files.getRoot(), "night-1.wav").toPath());
        Files.write(new File(files.getRoot(), "night-2.wav").toPath(), new byte[100000]);
        server = new StoreServer().start();
        server.filesDir = files.getRoot();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
        // The host's part: the native service's binder, room on the device, and the played files'
        // media info (a second each).
        bindNativeService(app);
        for (File dir : new File[] {Environment.getExternalStorageDirectory(), app.getFilesDir()}) {
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamFile().getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        endAppProcess();
    }

    private File streamFile() {
        return new File(app.getFilesDir(), "com.norsavio.client/Books/downloadingMedia.dat");
    }

    /** A store page asks the app to open the chapter, through the bridge it registered. */
    private ListeningBookActivity openFromStorePage(String chapterId) throws Exception {
        launch();
        Activity page = Robolectric.buildActivity(CommonWebPage.class,
                new Intent().putExtra("URL", server.getUrl() + "/page")).setup().get();
        WebView web = find(page.getWindow().getDecorView(), BPlusCWebView.class);
        BPlusCWebView.Bridge bridge = (BPlusCWebView.Bridge) shadowOf(web)
                .getJavascriptInterface(BPlusCWebView.BRIDGE_NAME);
        bridge.callNative("startCommonReader", "{\"contentID\":\"5001\",\"contentType\":\"5\","
                + "\"chapterID\":\"" + chapterId + "\",\"contentName\":\"Night Sounds\"}");
        idle(100);
        return open(shadowOf(page).getNextStartedActivity());
    }

    private ListeningBookActivity open(Intent intent) {
        controller = Robolectric.buildActivity(ListeningBookActivity.class, intent).setup();
        return controller.get();
    }

    /** BACK, as the user presses it, and the screen's end that follows; then the shelf's book. */
    private ListeningBookActivity backAndReopen() {
        long now = SystemClock.uptimeMillis();
        controller.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        controller.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        return openFromShelf();
    }

    @Test
    public void aStreamedChapterLeftWithBackReopensFromTheShelfWhereItWasLeft() throws Exception {
        final ListeningBookActivity player = openFromStorePage("500101");
        waitUntil(() -> player.streamPlayer != null && player.streamPlayer.isPlaying());
        idle(600);
        final ListeningBookActivity again = backAndReopen();
        waitUntil(() -> again.streamPlayer != null && again.streamPlayer.isPlaying());
        assertTrue(again.streamPlayer.getCurrentPosition() >= 500L);
    }

    @Test
    public void aShortAndALongChapterStreamSeekAndMoveOn() throws Exception {
        final ListeningBookActivity player = openFromStorePage("500101");
        waitUntil(() -> player.streamPlayer != null && player.streamPlayer.isPlaying());
        assertTrue(player.streamPlayer.isPlaying());
        assertEquals(2044L, streamFile().length());
        assertEquals("00:01", player.indicatorBar.getEndTimeView().getText().toString());

        // Seek: let go of the bar half way; the rest of the chapter is streamed from there.
        player.mProgress.setProgress(500);
        shadowOf(player.mProgress).getOnSeekBarChangeListener().onStopTrackingTouch(player.mProgress);
        waitUntil(() -> player.streamPlayer.isPlaying());
        assertTrue(server.ranges.contains("bytes=2000-42960"));
        assertEquals(44L, streamFile().length());
        assertTrue(player.streamPlayer.getCurrentPosition() >= 500L);

        // Next chapter, longer than one part: it comes in two.
        player.findViewById(R.id.next_image).performClick();
        waitUntil(() -> "500102".equals(player.chapterId) && player.streamPlayer.isPlaying());
        assertTrue(player.streamPlayer.isPlaying());
        assertEquals(100000L, streamFile().length());
        assertTrue(server.ranges.contains("bytes=40961-99999"));
    }

    /** An audio book on the shelf: its download row for the first chapter. */
    private void onShelf(DownloadState state, String filePath) {
        DownloadData book = new DownloadData();
        book.contentId = book.bookId = "5001";
        book.contentType = "5";
        book.contentName = "Night Sounds";
        book.chapterId = "500101";
        book.chapterName = "Crickets";
        book.description = "Night sounds||null,500102,null,Owls";
        book.state = state.ordinal();
        book.filePath = filePath;
        new DownloadDao(app).insertDownloadData(book);
    }

    private ListeningBookActivity openFromShelf() {
        LocalMainActivity shelf = launch();
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return open(shadowOf(shelf).getNextStartedActivity());
    }

    /** The first chapter downloaded (a minute long), opened from the shelf. */
    private ListeningBookActivity openDownloadedFromShelf() throws Exception {
        File wav = new File(app.getFilesDir(), "night-1.wav");
        Files.copy(new File(files.getRoot(), "night-1.wav").toPath(), wav.toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        onShelf(DownloadState.DOWNLOAD_FINISH, wav.getPath());
        return openFromShelf();
    }

    @Test
    public void aDownloadedChapterPlaysOfflineShowsItsTimeAndSeeks() throws Exception {
        final ListeningBookActivity player = openDownloadedFromShelf();
        waitUntil(() -> player.playerService != null && player.playerService.isPlaying());
        idle(100);
        assertTrue(player.mProgress.isEnabled());
        assertEquals("01:00", player.indicatorBar.getEndTimeView().getText().toString());

        player.mProgress.setProgress(500);
        shadowOf(player.mProgress).getOnSeekBarChangeListener().onStopTrackingTouch(player.mProgress);
        idle(1000);
        assertTrue(player.playerService.getPosition() >= 30000L);
        assertTrue(player.indicatorBar.getStartTimeView().getText().toString().startsWith("00:3"));

        // Left with BACK, it reopens from the shelf where it was left.
        final ListeningBookActivity again = backAndReopen();
        waitUntil(() -> again.playerService != null && again.playerService.isPlaying());
        assertTrue(again.playerService.getPosition() >= 30000L);
    }

    @Test
    public void aStreamedChapterAfterADownloadedOneReopensFromTheShelfWhereItWasLeft() throws Exception {
        final ListeningBookActivity player = openDownloadedFromShelf();
        waitUntil(() -> player.playerService != null && player.playerService.isPlaying());
        player.findViewById(R.id.next_image).performClick();
        waitUntil(() -> player.streamPlayer != null && player.streamPlayer.isPlaying());
        idle(600);
        final ListeningBookActivity again = backAndReopen();
        waitUntil(() -> again.streamPlayer != null && again.streamPlayer.isPlaying());
        assertEquals("500102", again.chapterId);
        assertTrue(again.streamPlayer.getCurrentPosition() >= 500L);
    }

    @Test
    public void anAudioBookNotFullyDownloadedReopensFromTheShelfAndStreams() throws Exception {
        onShelf(DownloadState.DOWNLOAD_PAUSE, new File(app.getFilesDir(), "part.wav").getPath());
        final ListeningBookActivity player = openFromShelf();
        waitUntil(() -> player.streamPlayer != null && player.streamPlayer.isPlaying());
        assertTrue(player.streamPlayer.isPlaying());
        assertTrue(player.findViewById(R.id.next_image).isEnabled());
    }

    @Test
    public void theMenuAddsABookmarkAtThePositionPlayed() throws Exception {
        final ListeningBookActivity player = openFromStorePage("500101");
        waitUntil(() -> player.streamPlayer != null && player.streamPlayer.isPlaying());
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(player.getWindowManager()))
                .getViews();
        windows.get(windows.size() - 1).findViewWithTag("4").performClick();
        waitUntil(() -> "Bookmark added.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bookmark added.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPricedChapterOpensThePurchaseScreenWhoseOrderIsRefused() throws Exception {
        final ListeningBookActivity player = openFromStorePage("500103");
        waitUntil(() -> shadowOf(player).peekNextStartedActivityForResult() != null);
        Intent order = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(ChapterProductInfo.class.getName(), order.getComponent().getClassName());
        final ChapterProductInfo screen = Robolectric.buildActivity(ChapterProductInfo.class, order)
                .setup().get();
        findButton(screen.getWindow().getDecorView(),
                screen.getString(R.string.boutique_reserve_confirm)).performClick();
        waitUntil(() -> screen.isFinishing());
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals(ErrorMessages.getMessage("2049"), ShadowToast.getTextOfLatestToast());
    }
}

package com.obletec.bplusc.reader.comic;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.endAppProcess;
import static com.obletec.bplusc.AppTestSupport.findButton;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launch;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The comic reader's jobs, the episode opened from the bookshelf as the user opens it, against
 * the store server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicReaderJobsTest {
    private StoreServer server;
    private Application app;
    private ActivityController<ComicReader> controller;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
        bindNativeService(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        endAppProcess();
    }

    /** Taps the comic read online on the shelf and opens the reader it starts. */
    private ComicReader openFromShelf(String chapterId) throws Exception {
        BookDatabase.getInstance(app).saveSystemBookmark("2001", "Robot Days", 2, chapterId,
                "Episode", null, null, 0, "10%");
        LocalMainActivity shelf = launch();
        View cell = ((GridView) shelf.findViewById(R.id.local_gridview)).getChildAt(0);
        assertEquals("Robot Days", ((TextView) cell.findViewById(R.id.book_title)).getText().toString());
        return reopen(shelf);
    }

    /** Taps the shelf's first book, which opens in the comic reader. */
    private ComicReader reopen(LocalMainActivity shelf) {
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ComicReader.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ComicReader.class, intent).setup();
        return controller.get();
    }

    /** Turns to the episode's second page, leaves with BACK and reopens from the shelf. */
    private void leaveOnPage2AndReopen(ComicReader reader) throws Exception {
        waitUntil(() -> reader.comicView.getPageCount() == 2);
        reader.comicView.nextPage();
        long now = SystemClock.uptimeMillis();
        reader.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        reader.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(reader.isFinishing());
        controller.pause().stop().destroy();
        final ComicReader again = reopen(launch());
        waitUntil(() -> again.comicView.getPageCount() == 2);
        assertEquals(1, again.comicView.getCurrentPage());
    }

    @Test
    public void anOnlineEpisodeLeftWithBackReopensFromTheShelfOnItsPage() throws Exception {
        leaveOnPage2AndReopen(openFromShelf("200102"));
        assertEquals("200102", BookDatabase.getInstance(app).getBookmarkList().get(0).chapterId);
    }

    @Test
    public void aDownloadedEpisodeLeftWithBackReopensFromTheShelfOnItsPage() throws Exception {
        DownloadData episode = new DownloadData();
        episode.contentId = episode.bookId = "2001";
        episode.chapterId = "200101";
        episode.contentType = "2";
        episode.contentName = "Robot Days";
        episode.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        episode.filePath = new File(StoreServer.DATA, "files/robot-days.zip").getAbsolutePath();
        new DownloadDao(app).insertDownloadData(episode);
        leaveOnPage2AndReopen(reopen(launch()));
    }

    @Test
    public void anOnlineEpisodeShowsItsPages() throws Exception {
        final ComicReader reader = openFromShelf("200101");
        waitUntil(() -> reader.comicView.getPageCount() == 2);
        assertEquals(2, reader.comicView.getPageCount());
        assertTrue(reader.comicView.pageLoaded);
        assertEquals(View.VISIBLE, reader.comicView.getVisibility());
    }

    @Test
    public void theEndOfAnEpisodeOffersTheNextWhichOpensWithItsNeighbours() throws Exception {
        final ComicReader reader = openFromShelf("200101");
        waitUntil(() -> reader.comicView.getPageCount() == 2);
        reader.comicView.nextPage();
        reader.comicView.nextPage();
        idle(100);
        View end = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView next = (TextView) end.findViewById(R.id.alert_text_content_next);
        assertTrue(next.getText().toString(), next.getText().toString().endsWith("Episode 2"));
        assertEquals(View.GONE, end.findViewById(R.id.alert_dialog_text_pre_layout).getVisibility());

        next.performClick();
        waitUntil(() -> reader.comicView.getPageCount() == 2 && reader.chapterInfo != null);
        assertEquals("200102", reader.chapterInfo.getChapterId());
        assertEquals("200101", reader.chapterInfo.getPrevChapterId());
        assertEquals("200103", reader.chapterInfo.getNextChapterId());
        assertEquals("1", reader.chapterInfo.getNextFeeType());
        assertEquals(2, reader.comicView.getPageCount());
    }

    @Test
    public void theReadModeChosenIsKeptForTheNextEpisode() throws Exception {
        AppConfig.setReadMode(0);
        final ComicReader reader = openFromShelf("200101");
        waitUntil(() -> reader.comicView.getPageCount() == 2);
        reader.displayView.findViewById(R.id.reader_display_setting_format_compact).performClick();
        assertEquals(2, AppConfig.getReadMode());

        // The next episode, opened from the chapter list, comes in a new intent and a new view.
        reader.onNewIntent(new Intent(reader, ComicReader.class).putExtra("CONTENT_ID_TAG", "2001")
                .putExtra("CHAPTER_ID_TAG", "200102"));
        waitUntil(() -> reader.comicView.getPageCount() == 2);
        Field mode = ComicView.class.getDeclaredField("readMode");
        mode.setAccessible(true);
        assertEquals(2, mode.getInt(reader.comicView));
    }

    @Test
    public void aPricedEpisodeOpensThePurchaseScreenWhoseOrderIsRefused() throws Exception {
        final ComicReader reader = openFromShelf("200103");
        waitUntil(() -> shadowOf(reader).peekNextStartedActivityForResult() != null);
        Intent order = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(ChapterProductInfo.class.getName(), order.getComponent().getClassName());
        final ChapterProductInfo screen = Robolectric.buildActivity(ChapterProductInfo.class, order)
                .setup().get();
        findButton(screen.getWindow().getDecorView(), screen.getString(R.string.boutique_reserve_confirm))
                .performClick();
        waitUntil(() -> screen.isFinishing());
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals(reader.getString(R.string.server_response_2049), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aMonthlyTicketOrderIsRefusedAndTheScreenReturnsToTheReader() throws Exception {
        final ComicReader reader = openFromShelf("200101");
        // The ticket dialog's confirm, for the ticket the server offered.
        reader.ticketName = "T1";
        reader.ticketPrice = "5 points";
        MonthTicketConfirmListener.buyTicket(reader);
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        final BuyMonthticket screen = Robolectric.buildActivity(BuyMonthticket.class, intent)
                .setup().get();
        screen.findViewById(R.id.buy_monthticket_btn).performClick();
        waitUntil(() -> screen.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals(ErrorMessages.getMessage("2049"), ShadowToast.getTextOfLatestToast());
    }
}

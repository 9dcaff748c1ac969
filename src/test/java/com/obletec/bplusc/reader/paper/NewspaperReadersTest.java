/*
 * Starts each newspaper reader the way the app does and checks what it loads and how it reacts,
 * against a stub store server and a simulated SIM. Store-page launches go through call(), which
 * invokes a JSWebView's bridge and idles the main looper. Download-manager launches first put a
 * finished issue into the download table with downloadedIssue(), then tap it in DMActivity.
 * started() reads and consumes the next recorded activity start, so each launch must be read once,
 * in order, before the next is checked. One reader test signs in through the launcher first and
 * clears that launcher's own starts, and the other tests skip sign-in.
 */
package com.obletec.bplusc.reader.paper;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.launcherIntent;
import static com.obletec.bplusc.AppTestSupport.sim;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.ShareWebPage;
import com.obletec.bplusc.web.SimpleWebPage;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The newspaper readers, started as the app starts them: from a store page's bridge calls
 * (startNewsReader, startPaperCoverAndCatalogue, startPicReader) and from a finished issue tapped
 * in the download manager, on the sample papers the store server replacement serves.
 */
@RunWith(RobolectricTestRunner.class)
public class NewspaperReadersTest {
    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        // Points the app at this test's server before any screen or service asks the store for
        // data.
        useServer(app, server);
        // What the launcher's start (AppStartup) does before any page opens.
        ErrorMessages.init(app);
        // The host's part: a SIM, with which the app signs in by itself.
        sim(app, "13800000000");
        // Bound after the SIM is set, so the app's service sees the SIM when it starts.
        bindNativeService(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Calls the bridge of the page's web view as the page's script would. */
    static void call(WebView view, String action, String params) {
        ((BPlusCWebView.Bridge) shadowOf(view).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME))
                .callNative(action, params);
        // Bridge actions may post their work, so the looper is drained before the caller checks
        // started activities or page state.
        ShadowLooper.idleMainLooper();
    }

    /** A store page: a JSWebView in its screen. */
    private WebView storePage() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is set as the activity's content, so it is attached to a window like a real
        // store page.
        JSWebView view = new JSWebView(page);
        page.setContentView(view);
        return view;
    }

    static Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check two
        // different starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void swipe(Activity activity, float fromY, float toY) {
        // A down and an up 50 ms apart at x = 10 with no moves between; fromY above toY is an
        // upward swipe, for example 900 to 100.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void newsReaderFromAStorePageShowsThePaperWithCommentShareAndSwipe() throws Exception {
        // The launcher signs the user in (with the SIM) as the app starts.
        Robolectric.buildActivity(LocalMainActivity.class, launcherIntent()).setup();
        // Sign-in runs on its own, so the test polls until it completes.
        waitUntil(() -> LoginModel.getInstance().isLoggedIn());
        // Drops whatever the launcher started, so the next started() call sees the reader.
        shadowOf(app).clearNextStartedActivities();
        call(storePage(), "startNewsReader", "{\"URL\":\"http://wap.bookstore.example/paper/p.jsp?ftl_title=Harbour\","
                + "\"shareUrl\":\"http://s.example/1\",\"picUrl\":\"http://s.example/1.png\",\"sr\":\"Ferry\",\"ids\":\"11,12\"}");
        Intent intent = started(MnPaperReader.class);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        MnPaperReader reader = Robolectric.buildActivity(MnPaperReader.class, intent).setup().get();
        WebView page = find(reader.getWindow().getDecorView(), WebView.class);
        // Only the prefix is compared, so anything the reader adds to the URL does not fail the
        // check.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("http://wap.bookstore.example/paper/p.jsp?ftl_title=Harbour"));
        // The title "Harbour" is the ftl_title parameter of the URL passed to startNewsReader.
        assertEquals("Harbour", ((TextView) reader.findViewById(R.id.secondary_title_text)).getText().toString());

        // A link of the page opens in the reader.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://wap.bookstore.example/paper/a2.jsp"));
        // A true result means the reader's client handled the link itself and loaded it in the
        // same view.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://wap.bookstore.example/paper/a2.jsp"));

        View toolbar = reader.findViewById(R.id.readerToolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Swiping up from 900 to 100 hides the toolbar, and swiping back down from 100 to 900
        // shows it again.
        swipe(reader, 900, 100);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        swipe(reader, 100, 900);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        reader.findViewById(R.id.comment).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The comment page's URL is built from the ids "11,12" passed in the bridge parameters.
        assertEquals(PaperUtils.getCommentUrl("11,12"), started(SimpleWebPage.class).getStringExtra("URL"));
        reader.findViewById(R.id.share).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = started(ShareWebPage.class);
        // The share screen gets the shareUrl, picUrl and sr values the store page passed to
        // startNewsReader.
        assertEquals("http://s.example/1", share.getStringExtra("SHARE_CONTENT_SHARE_URL"));
        assertEquals("http://s.example/1.png", share.getStringExtra("SHARE_CONTENT_PIC_URL"));
        assertEquals("Ferry", share.getStringExtra("SHARE_CONTENT_SR"));

        // goBack with close set to true finishes the reader rather than stepping back in its page
        // history.
        call(page, "goBack", "{\"close\":\"true\"}");
        assertTrue(reader.isFinishing());
    }

    @Test
    public void coverAndCatalogueAndOnlinePicturesLoadTheirPagesAndGoBackCloses() throws Exception {
        WebView store = storePage();
        call(store, "startPaperCoverAndCatalogue", "{\"URL\":\"http://wap.bookstore.example/paper/cover.jsp\"}");
        MnPaperRichReader cover = Robolectric.buildActivity(MnPaperRichReader.class,
                started(MnPaperRichReader.class)).setup().get();
        WebView page = find(cover.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://wap.bookstore.example/paper/cover.jsp"));
        call(page, "goBack", "{\"close\":\"true\"}");
        assertTrue(cover.isFinishing());

        // With isLocal false the picture reader loads the given URL from the network, not a
        // downloaded issue.
        call(store, "startPicReader", "{\"URL\":\"http://wap.bookstore.example/paper/pics.jsp\",\"isLocal\":\"false\"}");
        MnPaperPicture pictures = Robolectric.buildActivity(MnPaperPicture.class,
                started(MnPaperPicture.class)).setup().get();
        assertTrue(shadowOf(find(pictures.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()
                .startsWith("http://wap.bookstore.example/paper/pics.jsp"));
    }

    /** A finished issue of the sample paper in the download manager, its file where the download put it. */
    private DownloadData downloadedIssue(String contentId, String file, String name) throws Exception {
        DownloadData issue = new DownloadData();
        // Both ids are set to the same content id, and type "7" is the one this paper's issues are
        // stored with here.
        issue.contentId = issue.bookId = contentId;
        issue.contentType = "7";
        issue.name = issue.contentName = name;
        // The state is stored as the enum's ordinal, so DOWNLOAD_FINISH puts the row among
        // finished downloads.
        issue.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        issue.filePath = new File(app.getFilesDir(), file).getPath();
        // The sample archive is copied to where a download would have saved it, and
        // REPLACE_EXISTING keeps a copy from an earlier test from failing the copy.
        Files.copy(new File(StoreServer.DATA, "files/" + file).toPath(), new File(issue.filePath).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The row is inserted before DMActivity is built, so the manager's list includes it.
        new DownloadDao(app).insertDownloadData(issue);
        return issue;
    }

    /**
     * Depth-first, this returns the first ListView that is shown; lists that are hidden at the
     * time are skipped.
     */
    private static ListView list(View v) {
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first finished issue in the download manager and opens the reader it starts. */
    private MnPaperReader openFromDownloadManager() {
        DMActivity manager = Robolectric.buildActivity(DMActivity.class).setup().get();
        ListView completed = list(manager.getWindow().getDecorView());
        // Builds the row view for position 0 and passes it to the item click, which taps the first
        // finished issue.
        completed.performItemClick(completed.getAdapter().getView(0, null, completed), 0, 0);
        return Robolectric.buildActivity(MnPaperReader.class, started(MnPaperReader.class)).setup().get();
    }

    @Test
    public void downloadedIssueOpensFromTheDownloadManagerWithItsPictureGroup() throws Exception {
        downloadedIssue("7002", "harbour-1.zip", "Harbour Herald");
        MnPaperReader reader = openFromDownloadManager();
        assertEquals("Harbour Herald", ((TextView) reader.findViewById(R.id.secondary_title_text)).getText().toString());
        WebView page = find(reader.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // A downloaded issue opens from a file URL, and that needs file access enabled in the web
        // view.
        assertTrue(url, url.startsWith("file://"));
        assertTrue(page.getSettings().getAllowFileAccess());
        // Stripping the query string, for example "?x=1", leaves the path of the unpacked index
        // page, which is then read to check the issue's text.
        File index = new File(url.substring("file://".length()).replaceAll("\\?.*", ""));
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("New ferry enters service"));

        // The issue's page asks for its picture group.
        call(page, "startPicReader", "{\"isLocal\":\"true\",\"source\":\"ferry\"}");
        Intent intent = started(MnPaperPicture.class);
        assertEquals("ferry", intent.getStringExtra("IMAGE_GROUP"));
        MnPaperPicture pictures = Robolectric.buildActivity(MnPaperPicture.class, intent).setup().get();
        TextView counter = (TextView) find(pictures.getWindow().getDecorView(), "1 / 2");
        assertNotNull(counter);
        find(pictures.getWindow().getDecorView(), app.getString(R.string.page_bar_next)).performClick();
        // Next moves from the first to the second of two pictures.
        assertEquals("2 / 2", counter.getText().toString());
        find(pictures.getWindow().getDecorView(), app.getString(R.string.page_bar_next)).performClick();
        // On the last picture, next leaves the counter at "2 / 2".
        assertEquals("2 / 2", counter.getText().toString());
    }

    @Test
    public void anIssueWhoseFileIsGoneShowsTheErrorAndCloses() throws Exception {
        DownloadData issue = downloadedIssue("7003", "valley-1.zip", "Valley Times");
        // Deleting the archive after its row is stored leaves the reader a listed issue with no
        // file.
        new File(issue.filePath).delete();
        MnPaperReader reader = openFromDownloadManager();
        assertEquals(app.getString(R.string.paper_issue_unreadable), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }
}

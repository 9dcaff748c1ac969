/*
 * Drives the printed book's page and the store's search block through the clicks that open them,
 * against a stub store server. setUp writes the server address and an empty channel into
 * AppConfig, sets a SIM, binds the services and builds a plain activity that hosts each block.
 * openPage() taps a book in an author gallery, builds the page from the started intent and waits
 * for its chapter list. The tests then check the catalog request the server recorded,
 * pull-to-refresh, a refused order, the search results by class, the full search screen and the
 * MENU panel's refresh, sign-in and sign-out. Texts are read through texts(), which collects only
 * views that are shown.
 */
package com.obletec.bplusc.reader.physicalbook;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.find;
import static com.obletec.bplusc.AppTestSupport.sim;
import static com.obletec.bplusc.AppTestSupport.waitUntilTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.model.BookRecord;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.reader.ui.block.AuthorRecommendBlock;
import com.obletec.bplusc.reader.ui.block.PhySearchResult;
import com.obletec.bplusc.reader.ui.block.SearchBlockView;
import com.obletec.bplusc.reader.ui.block.SearchMainActivity;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.StoreServer;

/**
 * The printed book's page and the store's search block, started where the code starts them: the
 * page from an author gallery's book (GalleryItemClickListener), the results and the full search
 * page from a search block, each block hosted by a store page (here a plain activity).
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalBookJobsTest {
    private StoreServer server;
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        FileUtils.init(app);
        AppConfig.init(app);
        // The server address is saved before any block or page asks the store for data.
        AppConfig.setServerUrl(server.getUrl());
        // The channel starts empty, so the later check that it reads "entitybook" shows that
        // searching set it.
        AppConfig.setChannel("");
        AppConfig.save();
        // The host's part: a SIM and its network, with which the app signs in.
        sim(app, "13800000000");
        bindNativeService(app);
        // What the launcher's start (AppStartup) did before any store page opens.
        AbsPresenter.bindNativeService(app);
        ErrorMessages.init(app);
        // Blocks are hosted by this activity, so their starts are read from its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects, parent before children, the text of every shown TextView under v; hidden views are
     * skipped, which is why collapsed reviews are absent.
     */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        if (v instanceof TextView && v.isShown()) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }

    private Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the page of "The Stone Garden" from an author gallery and waits for its blocks. */
    private PhysicalBookAbstract openPage() throws Exception {
        BookRecord book = new BookRecord();
        book.contentId = "9001";
        book.contentName = "The Stone Garden";
        AuthorRecommendBlock block = new AuthorRecommendBlock(host, "More by the author",
                Arrays.asList(book), "47", "p1", "b1");
        host.setContentView(block.getView());
        Gallery gallery = (Gallery) ((ViewGroup) block.getView()).getChildAt(0);
        // Tapping the gallery's first item opens the page of book 9001.
        gallery.performItemClick(null, 0, 0);
        final PhysicalBookAbstract page = Robolectric.buildActivity(PhysicalBookAbstract.class,
                started(host, PhysicalBookAbstract.class)).setup().get();
        // "Gravel" is a chapter title, so its appearance means the page's blocks have loaded.
        waitUntilTrue(() -> texts(page.getWindow().getDecorView()).contains("Gravel"));
        return page;
    }

    @Test
    public void pageShowsTheBooksBlocksAndAPullAsksAgain() throws Exception {
        final PhysicalBookAbstract page = openPage();
        // The first recorded catalog request is the one the page made on opening.
        Map<String, String> request = server.catalogRequests.get(0);
        assertEquals(Arrays.asList("47", "9001", "p1", "b1"), Arrays.asList(request.get("catalogid"),
                request.get("contentid"), request.get("pageid"), request.get("blockid")));
        List<String> shown = texts(page.getWindow().getDecorView());
        for (String text : new String[] {"The Stone Garden", "Author: Eve Sample",
                "Price: 3200 points", "Buy the printed book", "Paperback  3200", "Introduction",
                "A gardener spends one year raking the same square of gravel.",
                "Gravel", "Moss", "Rain", "Reviews", "Quiet and patient.", "From the book",
                "The rake leaves lines that the wind undoes by noon."}) {
            assertTrue(text + " not in " + shown, shown.contains(text));
        }
        // Three preview chapters of five, and three reviews of four until "More" is tapped.
        assertFalse(shown.contains("Lanterns"));
        assertFalse(shown.contains("Too short."));
        // contentCount holds all five chapters even though only three are listed.
        assertEquals(5, page.contentCount);
        View decor = page.getWindow().getDecorView();
        // The reviews container is two levels above a review's text, and its third child reveals
        // the fourth review.
        ViewGroup reviews = (ViewGroup) find(decor, "Quiet and patient.").getParent().getParent();
        reviews.getChildAt(2).performClick();
        assertTrue(texts(decor).contains("Too short."));

        // Pull the page down and let go: the page is asked for again.
        PullRefreshLayout pull = find(decor, PullRefreshLayout.class);
        // Down at y = 10, then 25 moves in 40-pixel steps up to y = 1000, then up there: a long
        // downward pull that ends in a refresh.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The refresh shows up as a second catalog request, after which the page is shown again.
        waitUntilTrue(() -> server.catalogRequests.size() == 2);
        waitUntilTrue(() -> texts(page.getWindow().getDecorView()).contains("Gravel"));
    }

    @Test
    public void anOrderGoesToTheStoreAndIsRefused() throws Exception {
        final PhysicalBookAbstract page = openPage();
        View row = find(page.getWindow().getDecorView(), "Paperback  3200");
        // The order button is the second child of the row that holds the edition's text.
        Button order = (Button) ((ViewGroup) row.getParent()).getChildAt(1);
        assertEquals("Order", order.getText().toString());
        order.performClick();
        final String refused = ErrorMessages.getMessage("2049");
        // The server refuses the order with code 2049, and its mapped message is toasted.
        waitUntilTrue(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused order leaves the page's order id at "-1".
        assertEquals("-1", page.orderId);
    }

    /** Searches with the block's keyword and class; returns the results page once answered. */
    private PhySearchResult search(View block, String keyword, int classView, int type)
            throws Exception {
        ((EditText) block.findViewById(R.id.key_word)).setText(keyword);
        // The class tapped sets the search type: author gives 2 and name gives 1 in the tests
        // below.
        block.findViewById(classView).performClick();
        block.findViewById(R.id.search).performClick();
        Intent intent = started(host, PhySearchResult.class);
        assertEquals(keyword, intent.getStringExtra("KEYWORD"));
        assertEquals(type, intent.getIntExtra("SEARCHTYPE", 0));
        final PhySearchResult results = Robolectric.buildActivity(PhySearchResult.class, intent)
                .setup().get();
        final View list = results.getWindow().getDecorView();
        // The wait ends on either outcome: the empty-result message or the expected hit.
        waitUntilTrue(() -> texts(list).contains(RuntimeEnvironment.getApplication()
                .getString(R.string.search_result_none)) || find(list, "Harbour Lights  ( Ann Sample )") != null);
        return results;
    }

    @Test
    public void searchBlockFindsByClassAndOpensTheFullSearch() throws Exception {
        SearchBlockView search = new SearchBlockView(host, "47", "BookMainPage");
        host.setContentView(search.getView());
        View block = search.getView();
        block.findViewById(R.id.search).performClick();
        // An empty keyword only toasts a hint and starts nothing.
        assertEquals(host.getString(R.string.search_block_edit_box_blank),
                ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(host).getNextStartedActivity() == null);

        PhySearchResult results = search(block, "ann", R.id.author_class_view_layout, 2);
        List<String> byAuthor = texts(results.getWindow().getDecorView());
        assertTrue(byAuthor.toString(), byAuthor.contains("Harbour Lights  ( Ann Sample )"));
        assertFalse(byAuthor.toString(), byAuthor.contains("The Stone Garden  ( Eve Sample )"));
        assertEquals("entitybook", AppConfig.getChannel());
        ListView list = (ListView) find(results.getWindow().getDecorView(),
                "Harbour Lights  ( Ann Sample )").getParent();
        // Tapping the first result opens that book's page, with the block's area id "47" passed
        // along.
        list.performItemClick(null, 0, 0);
        Intent page = started(results, PhysicalBookAbstract.class);
        assertEquals("9002", page.getStringExtra("CONTENT_ID_TAG"));
        assertEquals("47", page.getStringExtra("SpecialArea_ID"));
        // The same keyword searched by name returns nothing, so only the author search matches
        // "ann".
        List<String> byName = texts(search(block, "ann", R.id.name_class_view_layout, 1)
                .getWindow().getDecorView());
        assertTrue(byName.toString(), byName.contains(host.getString(R.string.search_result_none)));

        block.findViewById(R.id.super_search).performClick();
        Intent intent = started(host, SearchMainActivity.class);
        // The full search screen gets the block's channel id "47".
        assertEquals("47", intent.getStringExtra("CHANNEL_NAVIGATION_VIEW"));
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class, intent)
                .setup().get();
        assertTrue(main.findViewById(R.id.key_word).isShown());
        main.findViewById(R.id.secondary_title_back_button).performClick();
        assertTrue(main.isFinishing());
    }

    /** Presses MENU on the page; returns the menu panel. */
    private static View menu(Activity page) {
        // The MENU key opens the panel in a window of its own; the last view registered with the
        // window manager is taken as that panel.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(page.getWindowManager()))
                .getViews();
        return windows.get(windows.size() - 1);
    }

    @Test
    public void menuRefreshesSignsInAndOut() throws Exception {
        final PhysicalBookAbstract page = openPage();
        View panel = menu(page);
        // While signed out the panel has no sign-out item (tag "33"), and the item tagged "0"
        // refreshes the page.
        assertTrue(panel.findViewWithTag("33") == null);
        panel.findViewWithTag("0").performClick();
        waitUntilTrue(() -> server.catalogRequests.size() == 2);

        menu(page).findViewWithTag("32").performClick();
        waitUntilTrue(() -> LoginModel.getInstance().isLoggedIn());
        panel = menu(page);
        // Once signed in, the sign-in item (tag "32") is gone and sign-out is offered.
        assertTrue(panel.findViewWithTag("32") == null);
        panel.findViewWithTag("33").performClick();
        assertFalse(LoginModel.getInstance().isLoggedIn());
        // Signing out returns to the launcher with the logout flag set.
        assertTrue(started(page, LocalMainActivity.class)
                .getBooleanExtra("logout", false));
    }
}

/*
 * Exercises the magazine reader against a stub store server. open() calls the startMagazineReader
 * bridge of a JSWebView, captures the intent that call starts, builds the reader from it and waits
 * until the first article's text is on screen. One test pages from the free first article to the
 * priced second one and checks the intent of the order screen. The other drives handleTicketResult
 * directly, once with an error code and once with a parsed month-ticket reply. setUp starts a new
 * server and binds the app's services before each test, and tearDown stops that server.
 */
package com.obletec.bplusc.reader.mag;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static com.obletec.bplusc.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.parser.XmlDocParser;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.JSWebView;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The magazine reader, started from a store page's startMagazineReader, on the sample magazine of
 * the store server replacement (its second article priced).
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineReaderTest {
    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
        bindNativeService(app);
        // What the launcher's start (AppStartup) does before any page opens.
        AbsPresenter.bindNativeService(app);
        // The second test compares the toast with ErrorMessages.getMessage("2049"), which reads
        // from what init loads here.
        ErrorMessages.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first, parent before children, this returns the first TextView whose text contains the
     * substring, or null when none does; a match on part of the text means "1 / 2" would also
     * match longer counters.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the sample magazine from a store page, as its script calls the bridge. */
    private MagazineReader open() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView store = new JSWebView(page);
        ((BPlusCWebView.Bridge) shadowOf(store).getJavascriptInterface(BPlusCWebView.BRIDGE_NAME))
                .callNative("startMagazineReader", "{\"contentID\":\"3001\",\"offset\":\"1\","
                        + "\"contentName\":\"Garden Monthly\",\"bigLogo\":\"http://img.example/g.png\"}");
        // Runs the work the bridge posted to the main thread, so the reader's start is recorded
        // before the next line reads it.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MagazineReader.class.getName(), intent.getComponent().getClassName());
        // The bridge's string offset "1" arrives as an int extra; the default 0 makes a missing
        // extra fail this check.
        assertEquals(1, intent.getIntExtra("CHAPTER_NUM_TAG", 0));
        // Robolectric only records started activities, so the reader is built by hand from the
        // captured intent.
        final MagazineReader reader = Robolectric.buildActivity(MagazineReader.class, intent).setup().get();
        waitUntil(() -> find(reader.getWindow().getDecorView(), "Sow peas") != null);
        return reader;
    }

    @Test
    public void readsTheIssueAndAnArticleNotBoughtOpensItsOrderPage() throws Exception {
        MagazineReader reader = open();
        View page = reader.getWindow().getDecorView();
        assertNotNull(find(page, "Sow peas in the first dry week"));
        assertEquals("Garden Monthly", ((TextView) reader.findViewById(R.id.secondary_title_text)).getText());
        // The page counter shows the first of the issue's two articles.
        assertNotNull(find(page, "1 / 2"));

        // Paging to the unbought second article starts its order screen instead of showing its
        // text.
        find(page, app.getString(R.string.page_bar_next)).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(ChapterProductInfo.class.getName(), order.getComponent().getClassName());
        assertEquals("3", order.getStringExtra("CONTENT_TYPE_TAG"));
        assertEquals("300102", order.getStringExtra("CHAPTER_ID_TAG"));
        assertEquals("10", ((ProductInfo) order.getSerializableExtra("CONTENT_PRODUCT_INFO")).price);
        // The priced article's text never reaches the reader's page.
        assertTrue(find(page, "Cut above") == null);
    }

    @Test
    public void aRefusedOrderIsShownAndAMissingMonthTicketOpensItsDialog() throws Exception {
        MagazineReader reader = open();
        // The static instance is the reader just opened, which is what handleTicketResult is
        // called on.
        assertTrue(MagazineReader.getInstance() == reader);
        // With no reply document, code 2049 only toasts the message mapped to it.
        reader.handleTicketResult("2049", 8, null);
        assertEquals(ErrorMessages.getMessage("2049"), ShadowToast.getTextOfLatestToast());

        // XmlDocParser.parse takes a file path, so the month-ticket reply is written to the cache
        // directory first.
        File reply = new File(app.getCacheDir(), "ticket.xml");
        FileOutputStream out = new FileOutputStream(reply);
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><SubmitMonthTicketRsp><MonthTicketInfo>"
                + "<contentId>3001</contentId><ticketName>T1</ticketName><ticketPrice>5</ticketPrice>"
                + "</MonthTicketInfo></SubmitMonthTicketRsp></Response>").getBytes("UTF-8"));
        out.close();
        // Code 7107 together with a MonthTicketInfo reply opens the month-ticket dialog rather
        // than a toast.
        reader.handleTicketResult("7107", 15, XmlDocParser.parse(reply.getPath()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MonthTicketDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

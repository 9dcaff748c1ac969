/*
 * Sends requests through the presenter classes over the in-process native service to a
 * StoreServer, and checks the Message each presenter posts to a Handler on the main looper. setUp
 * points AppConfig at the server and registers a NativeServiceBinder as the answer to binding the
 * service intent. It then clears AbsPresenter.nativeService and starts a new bind. reply() pumps
 * the main looper until one reply has been collected, and the tests read that reply's what, arg1,
 * obj or data bundle.
 */
package com.obletec.bplusc.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.download.FileUtils;
import com.obletec.bplusc.httpservice.service.NativeServiceBinder;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.model.ProductInfo;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stub.StoreServer;

/**
 * Requests sent through the presenters and the in-process service to the store server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterRequestTest {
    private StoreServer server;
    private Application app;
    private final List<Message> replies = new ArrayList<Message>();
    /**
     * Keeps a copy of each message, since the looper recycles the message it dispatched once
     * handleMessage returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        FileUtils.init(app);
        AppConfig.init(app);
        AppConfig.setServerUrl(server.getUrl());
        Intent intent = new Intent("com.norsavio.client.httpservice.aidl.NativeService")
                .setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, "com.obletec.bplusc.httpservice.service.MainService"),
                new NativeServiceBinder(app));
        // nativeService is a static field, so it is reset here before each test's bind.
        AbsPresenter.nativeService = null;
        AbsPresenter.bindNativeService(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 10 ms per try, up to 500 tries or about five seconds, so
     * replies posted from other threads get delivered. Exactly one reply is required, and it is
     * removed so the next call waits for a new one.
     */
    private Message reply() throws InterruptedException {
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, replies.size());
        return replies.remove(0);
    }

    /**
     * Takes alternating keys and values; an odd count throws on the last key, which has no value.
     */
    private static Bundle params(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void chapterListReachesTheHandlerInOrder() throws Exception {
        // Sent while the bind is still under way: queued, then sent once the service connects.
        Bundle bundle = params("contentId", "1001");
        bundle.putInt("start", 1);
        bundle.putInt("count", 20);
        new ChapterListPresenter(app, handler).sendRequest(bundle);

        Message msg = reply();
        assertEquals(67, msg.what);
        assertEquals(0, msg.arg1);
        List<String> names = new ArrayList<String>();
        // Chapter names are collected from each ChapterInfo element in the order the response
        // lists them.
        for (ResponseElement chapter : ((ResponseData) msg.obj)
                .getElements("Response.GetChapterListRsp.ChapterList.ChapterInfo")) {
            names.add(chapter.getChildren("chapterName").get(0).getValue());
        }
        assertEquals("[Arrival, The Lamp, Storm]", names.toString());
    }

    @Test
    public void pricedChapterIsNotBoughtUntilPaid() throws Exception {
        new ChapterInfoPresenter(app, handler).sendRequest(
                params("contentId", "1002", "chapterId", "100202"));
        // Before payment the reply's obj is a ProductInfo naming the product to buy, not chapter
        // data.
        Message msg = reply();
        assertEquals(2, msg.what);
        assertEquals(2016, msg.arg1);
        ProductInfo product = (ProductInfo) msg.obj;
        assertEquals("P1002_100202", product.getProductId());
        assertEquals("River Tales - Rapids", product.getProductName());

        // Once the server marks the chapter paid, the same request returns the chapter's response
        // with arg1 0.
        server.setPaid("1002", "100202");
        new ChapterInfoPresenter(app, handler).sendRequest(
                params("contentId", "1002", "chapterId", "100202"));
        msg = reply();
        assertEquals(0, msg.arg1);
        assertEquals("Rapids", ((ResponseData) msg.obj)
                .getElements("Response.GetChapterInfoRsp.ChapterInfo.chapterName").get(0).getValue());
    }

    @Test
    public void stoppedServerGivesNetworkError() throws Exception {
        // Because the server stops before the request, the reply carries arg1 -1 and no object.
        server.stop();
        new DeleteFavoritePresenter(app, handler).sendRequest(params("contentID", "1001"));
        Message msg = reply();
        assertEquals(83, msg.what);
        assertEquals(-1, msg.arg1);
        assertTrue(msg.obj == null);
    }

    @Test
    public void partDownloadAnswersTheRequestedRange() throws Exception {
        Bundle bundle = params("url", server.getUrl() + "/files/1001.txt");
        HashMap<String, String> headers = new HashMap<String, String>();
        // Bytes 0 through 9 inclusive are ten bytes: the seven of Arrival, two newlines and the T
        // that follows.
        headers.put("Range", "bytes=0-9");
        bundle.putSerializable("headers", headers);
        new DownloadContentPresenter(app, handler, DownloadType.DOWNLOAD_PART_LISTENBOOK)
                .sendRequest(bundle);
        Bundle part = reply().getData();
        assertEquals("bytes=0-9", part.getString("Range"));
        assertEquals("Arrival\n\nT", new String(part.getByteArray("bytes"), "UTF-8"));
        // The range value follows the HTTP Content-Range form, first-last/total, with the total
        // taken from downloadSize.
        assertEquals("bytes 0-9/" + part.getString("downloadSize"), part.getString("range"));
    }
}

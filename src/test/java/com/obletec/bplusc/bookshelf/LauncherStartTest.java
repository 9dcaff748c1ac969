/*
 * Starts the app against the local StoreServer with one finished book already stored. One test
 * checks that a chapter-list request sent before the native service connects still gets one reply
 * once it connects. The other test launches the app, prints every visible text and saves a picture
 * of the screen. It then asserts that the stored book's title is among the texts.
 */
package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.launch;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.ChapterListPresenter;

import stub.StoreServer;

/**
 * The app's start, as the README's start command runs it: the store server replacement on
 * 127.0.0.1, the launcher, the splash, then the bookshelf. Prints the screen's visible text and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {
    /**
     * Started before each test and stopped after it.
     */
    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
        bindNativeService(app);
        // Stored as finished, so the shelf has a title the screen test can look for.
        DownloadData book = new DownloadData();
        book.contentId = book.bookId = "1001";
        book.contentType = "1";
        book.contentName = "Night Train";
        book.state = DownloadState.DOWNLOAD_FINISH.ordinal();
        new DownloadDao(app).insertDownloadData(book);
    }

    @Test
    public void aRequestSentAtStartIsAnsweredOnceTheServiceConnects() throws Exception {
        // Clears the static service reference, so the request below is sent while no service is
        // connected.
        Field held = AbsPresenter.class.getDeclaredField("nativeService");
        held.setAccessible(true);
        held.set(null, null);
        // The activity is only created, not started or resumed.
        Robolectric.buildActivity(LocalMainActivity.class).create();
        final List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the original is recycled after handleMessage
                // returns.
                replies.add(Message.obtain(msg));
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("contentId", "1001");
        bundle.putInt("start", 1);
        bundle.putInt("count", 20);
        new ChapterListPresenter(app, handler).sendRequest(bundle);
        // Still null right after sending, so the request has to wait for the service to connect.
        assertNull(held.get(null));
        // Up to 500 rounds of idling the main looper, then a 10 ms sleep, until a reply comes.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one reply is expected, with what 67 and arg1 0.
        assertEquals(1, replies.size());
        assertEquals(67, replies.get(0).what);
        assertEquals(0, replies.get(0).arg1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsTheBookshelf() throws Exception {
        LocalMainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("Visible text: " + texts);
        // Draws the view tree into a bitmap the size of the decor view. With native graphics mode,
        // the drawing produces real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the stream fails to open if target is
        // missing.
        FileOutputStream out = new FileOutputStream("target/start.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(texts.toString(), texts.contains("Night Train"));
    }

    private static void collect(View v, List<String> texts) {
        // An invisible view ends the walk for its whole subtree, so texts inside hidden containers
        // are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}

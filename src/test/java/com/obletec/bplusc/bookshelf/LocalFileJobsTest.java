/*
 * Drives the local-file flow on the shelf under Robolectric. A text file is written into the book
 * folder, and the shelf's local-file button starts the file list. Tapping the file's row starts
 * the local book reader with the file's path. After the launcher is paused and resumed, the file's
 * cell on the grid starts the reader again. setUp points the app at a fresh StoreServer and binds
 * the native service before any launch, and started() checks each hop by taking the next start
 * recorded for the whole application.
 */
package com.obletec.bplusc.bookshelf;

import static com.obletec.bplusc.AppTestSupport.bindNativeService;
import static com.obletec.bplusc.AppTestSupport.idle;
import static com.obletec.bplusc.AppTestSupport.launcher;
import static com.obletec.bplusc.AppTestSupport.tapShelfBook;
import static com.obletec.bplusc.AppTestSupport.useServer;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.DeviceUtil;
import com.norsavio.client.R;

import stub.StoreServer;

/**
 * The phone's text files, from the shelf's button: a tapped file opens in the local book reader
 * and stays on the shelf, from where a tap opens it again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileJobsTest {
    private StoreServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StoreServer().start();
        app = RuntimeEnvironment.getApplication();
        useServer(app, server);
        bindNativeService(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String title(View cell) {
        return ((TextView) cell.findViewById(R.id.book_title)).getText().toString();
    }

    /**
     * Pops the next activity start recorded for the application and fails unless it targets the
     * given screen; when nothing was started the intent is null and the test ends with a
     * NullPointerException instead.
     */
    private static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aPhoneFileTappedOpensInTheLocalReaderAndStaysOnTheShelf() throws Exception {
        ActivityController<LocalMainActivity> controller = launcher();
        LocalMainActivity shelf = controller.get();
        File book = new File(DeviceUtil.getBookPath(), "Sea Stories.txt");
        // The parent folders are made before the stream is opened, since FileOutputStream cannot
        // create missing directories.
        book.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(book);
        out.write("The tide came in.".getBytes("UTF-8"));
        out.close();
        // Drops the starts recorded while the launcher came up, so the next started() sees the
        // file screen's start and not an earlier one.
        shadowOf(app).clearNextStartedActivities();

        shelf.getBookShelf().findViewById(R.id.btn_local_file).performClick();
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class,
                started(LocalFileActivity.class)).setup().get();
        // The file screen's list is taken as the first child of its content view.
        ListView list = (ListView) ((android.view.ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        int position = -1;
        // Looks for the row whose item equals the file name; position stays -1 when no row
        // matches, which the assert below rejects, and a repeated name would leave the last match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Sea Stories.txt".equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // The row's own view is built from the adapter so the click carries a real item view,
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(book.getPath(), started(LocalBookReader.class).getStringExtra("CONTENT_ID_TAG"));

        // Pausing and resuming the launcher, then idling a second, gives the shelf its return to
        // the foreground before the grid is searched for the file's cell.
        controller.pause().resume();
        idle(1000);
        GridView grid = (GridView) shelf.getBookShelf().findViewById(R.id.local_gridview);
        tapShelfBook(grid, "Sea Stories.txt");
        assertEquals(book.getPath(), started(LocalBookReader.class).getStringExtra("CONTENT_ID_TAG"));
    }
}

package com.obletec.bplusc.reader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsavio.client.R;
import com.obletec.bplusc.bookshelf.LocalFileActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The local book reader, opened as a user opens it: a text file of the phone tapped in the list
 * of phone files; (the pages of a UTF-8 and a GBK file come with the reading panel of offline books).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BookReader reader;

    private File write(String name, byte[] bytes) throws Exception {
        // What the launcher's start (AppStartup) does first.
        AppConfig.init(app);
        DeviceUtil.init(app);
        File file = new File(DeviceUtil.getBookPath(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    /** Taps the file in the list of phone files and opens the reader it starts. */
    private LocalBookReader open(String name, File deleteFirst) {
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        if (deleteFirst != null) {
            deleteFirst.delete();
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalBookReader.class.getName(), started.getComponent().getClassName());
        LocalBookReader opened = Robolectric.buildActivity(LocalBookReader.class, started).setup().get();
        reader = opened;
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return opened;
    }

    @Test
    public void aFileDeletedBeforeTheTapShowsTheReadersError() throws Exception {
        File gone = write("Gone.txt", "Soon gone.".getBytes("UTF-8"));
        LocalBookReader opened = open("Gone.txt", gone);
        assertEquals(app.getString(R.string.local_book_unreadable), ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isFinishing());
    }
}

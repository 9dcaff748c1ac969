/*
 * Checks DownloadQueue's ranged download with pause and resume, using StoreServer to serve a
 * random file of 2097275 bytes and record each Range header. Reports arrive on a Handler on its
 * own HandlerThread, which stores the reported download's state in reported so the test thread can
 * poll it through waitFor. A start is dispatched, and a pause follows while the second part is
 * held at the server. A new start then resumes, and the file must match the source byte for byte.
 */
package com.obletec.bplusc.httpservice.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.PauseDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.util.DeviceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stub.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written by the report thread and read by the test thread, so volatile makes each poll see
     * the latest value; -1 matches no ordinal.
     */
    private volatile int reported = -1;

    /**
     * Polls every 10 ms for up to 1000 tries, about ten seconds, then asserts the condition once
     * more so a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Fills the request's parameters with the data's URL and the data itself, then sets the
     * download type; both starts get the same data object, while the pause gets a clone.
     */
    private static downloadContent request(downloadContent request, DownloadType type,
            DownloadData data) {
        Bundle params = new Bundle();
        params.putString("url", data.url);
        params.putSerializable("downloadData", data);
        request.setRequestParams(params);
        request.setmDownloadType(type);
        return request;
    }

    @Test
    public void fileComesInRangePartsAndResumesAfterPause() throws Exception {
        byte[] content = new byte[2 * 1024 * 1024 + 123];
        new Random(7).nextBytes(content);
        Files.write(new File(folder.getRoot(), "big.bin").toPath(), content);
        final StoreServer server = new StoreServer().start();
        server.filesDir = folder.getRoot();
        server.hold = new CountDownLatch(1);
        FileUtils.init(RuntimeEnvironment.getApplication());
        DeviceUtil.init(RuntimeEnvironment.getApplication());

        HandlerThread thread = new HandlerThread("reports");
        thread.start();
        Handler reports = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reported = ((downloadContent) msg.getData().getSerializable("download"))
                        .getmDownloadData().state;
            }
        };
        final DownloadData data = new DownloadData();
        data.url = server.getUrl() + "/files/big.bin";
        DownloadQueue queue = DownloadQueue.getInstance();
        queue.dispatchRequest(request(new downloadContent(), DownloadType.DOWNLOAD_START, data), reports);

        // The second part is held at the server while the pause is asked for.
        waitFor(() -> server.ranges.size() == 2);
        queue.dispatchRequest(request(new PauseDownloadContent(), DownloadType.DOWNLOAD_PAUSE,
                data.clone()), reports);
        server.hold.countDown();
        waitFor(() -> reported == DownloadState.DOWNLOAD_PAUSE.ordinal());
        // The hold is released only after the pause is dispatched, and the file holds just the
        // first part: bytes 0 through 819200, that is 819201 bytes or 800 * 1024 + 1.
        assertEquals(800 * 1024 + 1, new File(data.filePath).length());

        server.hold = null;
        queue.dispatchRequest(request(new downloadContent(), DownloadType.DOWNLOAD_START, data), reports);
        waitFor(() -> reported == DownloadState.DOWNLOAD_FINISH.ordinal());
        assertArrayEquals(content, Files.readAllBytes(new File(data.filePath).toPath()));
        // Three parts: 0-819200, 819201-1638401 and 1638402 to the end, the last being 458873 of
        // the 2097275 bytes. The middle range is requested twice, once before the pause and once
        // on resume.
        assertEquals(Arrays.asList("bytes=0-819200", "bytes=819201-1638401",
                "bytes=819201-1638401", "bytes=1638402-"), server.ranges);
        server.stop();
        thread.quit();
    }
}

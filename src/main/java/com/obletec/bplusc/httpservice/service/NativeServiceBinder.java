/*
 * Routes NativeService requests. Download-queue requests are started as DownloadContentService
 * work, while interface calls and part and image fetches run on a worker pool through an
 * HttpConnection. call chooses between a form POST and fetch, writes interface replies to the
 * request's cache file and fills a Bundle with side results; answer then posts them to the main
 * thread. For a successful comic request, sendPages reads that same cache file back to find the
 * chapter's zip, so it must run after call, and its page answers are queued after the chapter's
 * answer.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.httpservice.download.connection.HttpConnection;
import com.obletec.bplusc.httpservice.download.connection.HttpMethod;
import com.obletec.bplusc.httpservice.download.factory.HttpConnectionFactory;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.nativerequest.getContent;
import com.obletec.bplusc.presenter.parser.ChapterDocumentManager;
import com.obletec.bplusc.presenter.parser.XmlDocParser;
import com.obletec.bplusc.util.Logger;
import com.norsavio.client.httpservice.aidl.BlockParcel;
import com.norsavio.client.httpservice.aidl.ICallBack;
import com.norsavio.client.httpservice.aidl.NativeService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The in-process NativeService. An interface request is posted as a form to the server address
 * plus "/" plus the request's name; the reply's "result-code" header is the result and its body
 * is written to the request's cache file and handed to the ICallBack in its BlockParcel; a comic's
 * part content then answers its pages one by one. Part and image requests fetch their url.
 * Downloads and their pause, delete and update go to DownloadContentService. Results reach the
 * ICallBack on
 * the main thread; a request that cannot reach the server answers "-1".
 */
public class NativeServiceBinder extends Binder implements NativeService {
    /**
     * A static pool shared by every binder, including the one RemoteServiceBinder makes per
     * request. Each request gets a thread, and idle threads are reused.
     */
    private static final ExecutorService workers = Executors.newCachedThreadPool();

    private final Context context;
    /**
     * Bound to the main looper so ICallBack.onResponse runs on the UI thread, whichever worker
     * produced the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeServiceBinder(Context context) {
        this.context = context;
    }

    @Override
    public void sendRequest(final NativeRequest request, final ICallBack call) {
        DownloadType type = request instanceof downloadContent
                ? ((downloadContent) request).getRequestMsgType() : null;
        // A downloadContent of any type other than generic HTTP, part, listen-book part or image
        // is started as DownloadContentService work, carried as the "download" extra. Requests of
        // other classes have a null type and stay here.
        if (type != null && type != DownloadType.GENERALIZATION_HTTP
                && type != DownloadType.DOWNLOAD_PART_CONTENT
                && type != DownloadType.DOWNLOAD_PART_LISTENBOOK
                && type != DownloadType.DOWNLOAD_IMAGE_HTTP) {
            Intent intent = new Intent().setClassName(context,
                    "com.obletec.bplusc.httpservice.service.DownloadContentService");
            intent.putExtra("download", request);
            context.startService(intent);
            return;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                Bundle extras = new Bundle();
                String[] body = new String[1];
                // call returns the result code and also fills extras and body[0]; body is a
                // one-element array so the worker can get the reply text back alongside the
                // result.
                String result = call(request, extras, body);
                answer(call, result, body[0], extras);
                // Only a getContent carrying a versionCartoon form param, with result 0 or 2017,
                // goes on to its pages.
                if (request instanceof getContent && request.getFormParams().containsKey("versionCartoon")
                        && ("0".equals(result) || "2017".equals(result))) {
                    sendPages(request, call);
                }
            }
        });
    }

    private void answer(final ICallBack call, final String result, final String body,
            final Bundle extras) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                call.onResponse(result, new BlockParcel(body), extras);
            }
        });
    }

    /**
     * A comic chapter's part content: after the chapter info, the pictures of the chapter file at
     * its path are saved one by one and each answered with its file name under "filename".
     */
    private void sendPages(NativeRequest request, ICallBack call) {
        try {
            // Parses the reply that call has just written to the cache file, so this must come
            // after call on the same worker.
            ChapterItem chapter = ChapterDocumentManager.getInstance()
                    .parseChapterItem(XmlDocParser.parse(getCacheFile(request)));
            if (chapter == null || chapter.getPath() == null) {
                return;
            }
            HttpConnection connection = HttpConnectionFactory.createConnection(0, context);
            ZipInputStream zip = null;
            try {
                connection.setRequestHeaders(request.getHeaders());
                // On a status other than 200 or 206, ok is false and the loop reads no entry,
                // although the chapter folder is still created.
                boolean ok = connection.connect(chapter.getPath(), HttpMethod.HTTP_GET, true);
                zip = new ZipInputStream(connection.getInputStream());
                // Pages go to cache/comic/<contentId>_<chapterId>, so each chapter gets its own
                // folder; a page with the same name is overwritten.
                File dir = new File(context.getCacheDir(), "comic/" + chapter.getContentId() + "_"
                        + chapter.getChapterId());
                dir.mkdirs();
                for (ZipEntry entry; ok && (entry = zip.getNextEntry()) != null;) {
                    if (!entry.isDirectory()) {
                        // Only the entry's last name segment is kept, so a/b/p1.jpg is saved as
                        // p1.jpg directly in the chapter folder.
                        File page = new File(dir, new File(entry.getName()).getName());
                        FileOutputStream out = new FileOutputStream(page);
                        try {
                            // close is false here because closing would close the whole zip stream
                            // and end the loop after the first page.
                            out.write(readAll(zip, false));
                        } finally {
                            out.close();
                        }
                        Bundle extras = new Bundle();
                        extras.putString("filename", page.getPath());
                        // Each page is its own answer: result 0, no body, and its path under
                        // filename.
                        answer(call, "0", null, extras);
                    }
                }
            } finally {
                try {
                    if (zip != null) {
                        zip.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            // A failure in parsing, the network or a file write is only logged, and pages already
            // answered stay answered.
            Logger.log("NativeServiceBinder", "comic pages : " + e);
        }
    }

    /** Sends the request; an interface reply's body is also handed back in body[0]. */
    private String call(NativeRequest request, Bundle extras, String[] body) {
        // Set before any sending, so every answer from call carries the interface name, including
        // a -1.
        extras.putString("reqInterfaceName", request.getInterfaceName());
        HttpConnection connection = HttpConnectionFactory.createConnection(0, context);
        connection.setRequestHeaders(request.getHeaders());
        File cacheFile = new File(getCacheFile(request));
        // Deleting first means a failed call leaves no earlier reply at this request's cache path.
        cacheFile.delete();
        try {
            // Part, listen-book and image requests fetch their own url. Of the downloadContent
            // types that reach this point, only generic HTTP is posted as a form.
            if (request instanceof downloadContent
                    && ((downloadContent) request).getRequestMsgType() != DownloadType.GENERALIZATION_HTTP) {
                return fetch((downloadContent) request, connection, extras);
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : request.getFormParams().entrySet()) {
                // Builds key=value pairs joined by &, each side UTF-8 encoded, in the map's own
                // order; {bookId=12, page=3} gives bookId=12&page=3.
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            connection.setRequestBody(form.toString().getBytes("UTF-8"));
            // The connect result is not used: on an error status, getInputStream hands back the
            // error body, and the result still comes from the header.
            connection.connect(ErrorMessages.getServerUrl() + "/" + request.getInterfaceName(),
                    HttpMethod.HTTP_POST, true);
            // A reply with no result-code header counts as a failure and returns the same -1 as an
            // IOException.
            String result = connection.getResponseHeader("result-code");
            if (connection.getResponseHeader("tokenId") != null) {
                extras.putString("tokenId", connection.getResponseHeader("tokenId"));
            }
            cacheFile.getParentFile().mkdirs();
            byte[] reply = readAll(connection.getInputStream());
            FileOutputStream out = new FileOutputStream(cacheFile);
            try {
                out.write(reply);
            } finally {
                out.close();
            }
            // body[0] is set only on this path; fetch leaves it null, so part and image answers
            // carry a null body in their BlockParcel.
            body[0] = new String(reply, "UTF-8");
            return result == null ? "-1" : result;
        } catch (IOException e) {
            // Connection errors, timeouts and file-write errors all end here as -1.
            Logger.log("NativeServiceBinder", request.getInterfaceName() + " : " + e);
            return "-1";
        } finally {
            // Runs on every path, including fetch, so each request's connection is released.
            connection.disconnect();
        }
    }

    /**
     * A part request answers the bytes with the requested and the answered range and the file's
     * whole size; an image request saves the image under its url's file name.
     */
    private String fetch(downloadContent request, HttpConnection connection, Bundle extras)
            throws IOException {
        boolean ok = connection.connect(request.getRequestURL(), HttpMethod.HTTP_GET, true);
        // The body is read before ok is checked, so the stream is drained and closed either way. A
        // refused fetch answers -1 with no extras besides the interface name.
        byte[] bytes = readAll(connection.getInputStream());
        if (!ok) {
            return "-1";
        }
        if (request.getRequestMsgType() == DownloadType.DOWNLOAD_IMAGE_HTTP) {
            // The image path is the cache directory joined directly to the name DeviceUtil derives
            // from the url.
            File image = new File(DeviceUtil.getImageCacheDir()
                    + DeviceUtil.getImageFileName(request.getRequestURL()));
            image.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(image);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return "0";
        }
        // Content-Range has the form "bytes start-end/total", and the text after the slash is the
        // whole file's size: "bytes 0-1023/52310" gives 52310. Without the header, the reply's own
        // byte count is used.
        String range = connection.getResponseHeader("Content-Range");
        extras.putByteArray("bytes", bytes);
        // "Range" is the range the caller asked for and "range" the one the server answered, so a
        // caller can compare them.
        extras.putString("Range", (String) request.getHeaders().get("Range"));
        extras.putString("range", range);
        extras.putString("downloadSize", range == null ? String.valueOf(bytes.length)
                : range.substring(range.indexOf('/') + 1));
        return "0";
    }

    /**
     * The file that AbsPresenter.getCacheFile names for this request.
     */
    private static String getCacheFile(NativeRequest request) {
        // The name is the request's class plus "_suffix" when a suffix is set: getContent with
        // suffix 7 gives getContent_7.xml.
        String suffix = request.getCustomSuffix();
        return "/data/data/com.norsavio.client/cache/" + request.getClass().getSimpleName()
                + (suffix == null || suffix.length() == 0 ? "" : "_" + suffix) + ".xml";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return readAll(in, true);
    }

    /**
     * Reads to the end in 8 KB chunks. close says whether the stream is closed afterwards; it is
     * false for a zip entry, whose stream must stay open.
     */
    private static byte[] readAll(InputStream in, boolean close) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1;) {
            buffer.write(chunk, 0, n);
        }
        if (close) {
            in.close();
        }
        return buffer.toByteArray();
    }
}

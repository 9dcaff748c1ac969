/*
 * Sends a DRM request as a URL-encoded form POST on the calling thread, then hands the observer
 * one HttpResponse. Its status field separates an answered request, an HTTP refusal, a timeout and
 * any other failure.
 */
package com.obletec.bplusc.drm;

import com.obletec.bplusc.drm.http.HttpRequest;
import com.obletec.bplusc.drm.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the DRM requests. A request runs on the caller's thread (its callers are worker threads),
 * and its observer has the response before submit returns.
 */
public class TaskDispatcher {
    private static final TaskDispatcher instance = new TaskDispatcher();

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void submit(HttpRequest request) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Takes params two at a time, name then value, and drops an odd trailing name. For
            // example, {"a","1","b"} gives only a=1.
            for (int i = 0; i + 1 < request.params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(request.params[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(request.params[i + 1]), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Blocks until the reply's status line arrives. Any status other than 200, even
            // another 2xx, is reported as status 2 with that code in errorCode.
            int httpStatus = connection.getResponseCode();
            if (httpStatus != HttpURLConnection.HTTP_OK) {
                response.status = 2;
                response.errorCode = httpStatus;
            } else {
                response.resultCode = connection.getHeaderField("resultCode");
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1;) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                response.data = buffer.toByteArray();
            }
        } catch (SocketTimeoutException e) {
            // This catch comes before the general one because SocketTimeoutException is itself an
            // IOException; a connect or read that passes 30 s ends here.
            response.status = 11;
        } catch (Exception e) {
            response.status = 3;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs after finally, so the connection is already closed when the observer sees the
        // response. A success keeps status 0, the field's default.
        request.observer.onResponse(response);
    }
}

package com.obletec.bplusc.httpservice.download.connection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One HTTP exchange at a time: connect() sends the request with the headers set before it, then
 * the reply's headers and body stay readable until the next connect().
 */
public class HttpConnection {
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private Map requestHeaders = new HashMap();
    private byte[] requestBody;
    private HttpURLConnection connection;

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public void setRequestHeaders(Map headers) {
        requestHeaders = headers == null ? new HashMap() : headers;
    }

    /**
     * The body of the next POST.
     */
    public void setRequestBody(byte[] body) {
        requestBody = body;
    }

    /**
     * @param followRedirects whether a redirect is followed to its target
     * @return true when the server answered 200 or 206
     */
    public boolean connect(String url, HttpMethod method, boolean followRedirects)
            throws IOException {
        disconnect();
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(followRedirects);
        for (Iterator it = requestHeaders.entrySet().iterator(); it.hasNext();) {
            Map.Entry header = (Map.Entry) it.next();
            if (header.getValue() != null) {
                connection.setRequestProperty(String.valueOf(header.getKey()),
                        String.valueOf(header.getValue()));
            }
        }
        if (method == HttpMethod.HTTP_POST) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(requestBody == null ? new byte[0] : requestBody);
            out.close();
        }
        int status = connection.getResponseCode();
        return status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * The reply header's value, names matched without case; null before a reply or when absent.
     */
    public String getResponseHeader(String name) {
        return connection == null ? null : connection.getHeaderField(name);
    }

    /**
     * The reply's body: an error reply's body when the server answered with an error status, and
     * an empty stream when there is none.
     */
    public InputStream getInputStream() {
        try {
            if (connection.getResponseCode() < 400) {
                return connection.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream error = connection.getErrorStream();
        return error != null ? error : new ByteArrayInputStream(new byte[0]);
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}

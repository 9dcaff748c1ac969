package com.obletec.bplusc.httpservice.download.factory;

import android.content.Context;

import com.obletec.bplusc.httpservice.download.connection.HttpConnection;

public class HttpConnectionFactory {

    /**
     * @param type 0, the only kind there is: a plain HTTP connection
     */
    public static HttpConnection createConnection(int type, Context context) {
        return new HttpConnection();
    }
}

package com.obletec.bplusc.drm;

import android.content.Context;

import com.obletec.bplusc.content.callback.ErrorCallback;
import com.obletec.bplusc.httpservice.download.FileUtils;

/**
 * The DRM state: the signed-in user, where tickets are kept, and the content keys, which are the
 * contents' tickets as the server issued them.
 */
public class AppState {
    public static String userId;

    private static String ticketDir;
    private static AppState instance;

    private final Context context;

    private AppState(Context context) {
        this.context = context;
    }

    public static synchronized AppState getInstance(Context context) {
        if (instance == null) {
            instance = new AppState(context);
        }
        return instance;
    }

    public static void init() {
        ticketDir = FileUtils.getContext().getFilesDir().getAbsolutePath() + "/ticket/";
    }

    public static String getTicketDir() {
        if (ticketDir == null) {
            init();
        }
        return ticketDir;
    }

    /**
     * The key of a content, from its saved ticket or from the server; null when none is had, the
     * ticket service's result code going to the callback.
     */
    public String fetchKey(String keyId, ErrorCallback callback) {
        TicketService tickets = TicketService.getInstance(context);
        byte[] ticket = tickets.getTicket(keyId);
        if (ticket == null || ticket.length == 0) {
            if (callback != null) {
                callback.onError(tickets.getResultCode());
            }
            return null;
        }
        return new String(ticket);
    }
}

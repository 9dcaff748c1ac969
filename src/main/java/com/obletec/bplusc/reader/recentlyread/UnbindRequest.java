package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the store's payment account service, which is not rebuilt: an unbind request for
 * the phone number that pays is always answered "not unbound", on the broadcast that the
 * personal page waits for.
 */
public class UnbindRequest {
    private final Context context;

    public UnbindRequest(Context context) {
        this.context = context;
    }

    public void send() {
        Intent intent = new Intent("PERSONAL_PAGE_BIND_BROADCAST_listenlistencpxy");
        intent.putExtra("showLoadingHint", false);
        intent.putExtra("UNBIND_SUCCESS", false);
        context.sendBroadcast(intent);
    }
}

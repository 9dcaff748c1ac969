/*
 * Replacement for the vendor SMS library's send callback, which is not published: written from
 * its callers in this app. It receives the result of one sent text message.
 */
package cn.emagsoftware.sms.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SmsSendCallback extends BroadcastReceiver {
    protected final Context context;

    public SmsSendCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The message to address was sent. */
    public abstract void c(String address, String text);

    /** The message to address could not be sent. */
    public abstract void d(String address, String text);

    @Override
    public void onReceive(Context c, Intent intent) {
        context.unregisterReceiver(this);
        String address = intent.getStringExtra("address");
        String text = intent.getStringExtra("text");
        if (getResultCode() == Activity.RESULT_OK) {
            c(address, text);
        } else {
            d(address, text);
        }
    }
}

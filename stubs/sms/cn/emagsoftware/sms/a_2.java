/*
 * Replacement for the vendor SMS library's sender, which is not published: written from its
 * callers in this app. It sends a text message through android.telephony.SmsManager and reports
 * the result to the callback.
 */
package cn.emagsoftware.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import cn.emagsoftware.sms.receiver.SmsSendCallback;

public class a_2 {
    private static int sent;

    public static void a(Context context, String address, String text, SmsSendCallback callback) {
        String action = context.getPackageName() + ".SMS_SENT_" + (++sent);
        context.getApplicationContext().registerReceiver(callback, new IntentFilter(action));
        Intent result = new Intent(action);
        result.setPackage(context.getPackageName());
        result.putExtra("address", address);
        result.putExtra("text", text);
        PendingIntent pending = PendingIntent.getBroadcast(context, sent, result,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        try {
            SmsManager.getDefault().sendTextMessage(address, null, text, pending, null);
        } catch (RuntimeException e) {
            context.getApplicationContext().unregisterReceiver(callback);
            callback.d(address, text);
        }
    }
}

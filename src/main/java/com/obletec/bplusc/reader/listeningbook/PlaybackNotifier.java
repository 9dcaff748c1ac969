/*
 * Builds and posts one notification from the activity's current fields on each call. Because the
 * id is always 5, a later attach replaces the earlier notification. The content intent carries the
 * book and chapter fields as extras for the launcher activity. FLAG_UPDATE_CURRENT makes a
 * repeated call replace the extras of the earlier pending intent.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.norsavio.client.R;

/**
 * Shows the audio book being played in the notification area. Tapping it opens the launcher with
 * notification_contentType 5, which opens the player again at the saved position.
 */
public class PlaybackNotifier {
    static final int NOTIFICATION_ID = 5;

    public static void attach(ListeningBookActivity activity) {
        NotificationManager manager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(activity, LocalMainActivity.class);
        intent.putExtra("notification_contentType", 5);
        intent.putExtra("CONTENT_ID_TAG", activity.contentId);
        intent.putExtra("CHAPTER_ID_TAG", activity.chapterId);
        intent.putExtra("CHAPTER_NAME_TAG", activity.chapterName);
        intent.putExtra("CHAPTER_NUM_TAG", activity.offset);
        intent.putExtra("BOOKNAME_TAG", activity.bookName);
        intent.putExtra("BIG_LOGO_TAG", activity.bigLogoUrl);
        // The request code matches NOTIFICATION_ID; apps targeting Android 12 or later must state
        // a PendingIntent's mutability, hence FLAG_IMMUTABLE.
        PendingIntent pending = PendingIntent.getActivity(activity, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // Notification channels exist from API 26 on. Creating the same channel id again on later
        // calls does not change the importance it already has.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("listening",
                    activity.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(activity, "listening");
        } else {
            builder = new Notification.Builder(activity);
        }
        // Auto-cancel removes the notification when it is tapped, so attach must be called again
        // to bring it back.
        builder.setSmallIcon(R.drawable.cmcc_bookshelf_defaultbook)
                .setContentTitle(activity.bookName)
                .setContentText(activity.chapterName)
                .setContentIntent(pending)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}

/*
 * Posts or updates the download notification. It maps a download state index to a status text and
 * keeps the running download's id in a static field. It also builds a tap intent to
 * LocalMainActivity that carries the book's details. The NotificationType ordinal is both the
 * notification id and the PendingIntent request code, so each call replaces the earlier
 * notification of that type.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.util.DownloadState;
import com.norsavio.client.R;

/**
 * The download notification in the status bar: the book and its download state. A tap opens the
 * launcher, which starts an audio book's player.
 */
public class ReadNotificationHelper {
    /**
     * Row id of the download that is running, or null.
     */
    public static Integer currentDownloadId;

    /**
     * Channel id on API 26 and above; creating a channel whose id already exists leaves it in
     * place, so repeating this on each call is harmless.
     */
    private static final String CHANNEL = "downloads";

    public static void show(Context context, DownloadData data, int state, NotificationType type) {
        // state is a DownloadState ordinal; a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        DownloadState downloadState = DownloadState.values()[state];
        // A starting download becomes the current one. The same download in any later state except
        // waiting clears it. For example, id 7 starting sets 7, and id 7 paused then sets null,
        // while id 9 finishing leaves 7 in place.
        if (downloadState == DownloadState.DOWNLOAD_STARTING) {
            currentDownloadId = data.id;
        } else if (currentDownloadId != null && currentDownloadId.equals(data.id)
                && downloadState != DownloadState.DOWNLOAD_WAIT) {
            currentDownloadId = null;
        }
        // States not listed here, starting among them, fall through to the start text.
        int text = downloadState == DownloadState.DOWNLOAD_WAIT ? R.string.download_manage_status_waitting
                : downloadState == DownloadState.DOWNLOAD_PAUSE ? R.string.download_manage_status_pause
                : downloadState == DownloadState.DOWNLOAD_FINISH ? R.string.download_manage_tab_completed
                : downloadState == DownloadState.DOWNLOAD_FAIL ? R.string.shelf_state_failed
                : R.string.download_manage_status_start;

        Intent intent = new Intent(context, LocalMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_from_notification", true);
        // A contentType of "5" passes 5; any other value, null included, passes 0.
        intent.putExtra("notification_contentType", "5".equals(data.contentType) ? 5 : 0);
        intent.putExtra("CONTENT_ID_TAG", data.contentId);
        intent.putExtra("CHAPTER_ID_TAG", data.chapterId);
        intent.putExtra("CHAPTER_NAME_TAG", data.chapterName);
        intent.putExtra("CHAPTER_NUM_TAG", data.position);
        intent.putExtra("BOOKNAME_TAG", data.contentName);
        intent.putExtra("BIG_LOGO_TAG", data.imageUrl);
        intent.putExtra("BOOK_DESC_TAG", data.description);
        // If a pending intent with this request code already exists, FLAG_UPDATE_CURRENT swaps in
        // this call's extras.
        PendingIntent pending = PendingIntent.getActivity(context, type.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.download_manage_title), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Only a starting download is marked ongoing, so the user can't swipe it away while it
        // runs.
        builder.setSmallIcon(R.drawable.cmcc_mainmenu_mobilereader)
                .setContentTitle(data.contentName)
                .setContentText(context.getString(text))
                .setContentIntent(pending)
                .setOngoing(downloadState == DownloadState.DOWNLOAD_STARTING);
        manager.notify(type.ordinal(), builder.build());
    }

    /**
     * Removes the notification posted under id; for show, that id is the type's ordinal.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}

package com.obletec.bplusc.reader.recentlyread;

/**
 * The app's status bar notifications; the ordinal is the notification's id.
 */
public enum NotificationType {
    NOTIFICATION_DOWNLOAD
}

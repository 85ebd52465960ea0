/*
 * Wraps a context to create the rides notification channel on construction, and hands out
 * notification builders that post on it. The channel is created every time a helper is built.
 * Creating a channel that already exists with the same id does not add a second one, so building
 * helpers repeatedly is harmless.
 */
package com.tech.linez.brixlanedriver.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.tech.linez.brixlanedriver.R;

/**
 * The app's notification channel (Android 8 and later) and builders for notifications on it
 * (without a channel before Android 8).
 */
public class NotificationHelper extends ContextWrapper {
    public static final String CHANNEL_ID = "com.tech.linez.brixlanedriver.rides";
    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * On Android 8 and later the builder is tied to CHANNEL_ID, which the constructor has already
     * created; auto-cancel makes a tap remove the notification.
     */
    public Notification.Builder getNotification(String title, String body) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(getApplicationContext(), CHANNEL_ID) : new Notification.Builder(getApplicationContext());
        return builder.setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.pic_notification_transparent)
                .setAutoCancel(true);
    }
}

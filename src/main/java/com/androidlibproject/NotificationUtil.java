/*
 * Posts or removes the app's single status notification under a fixed id, so each setNotification
 * call replaces the previous one instead of adding another. On Android O and later the
 * low-importance channel is created first, because a notification needs a channel there. Tapping
 * the notification opens the activity class passed in.
 */
package com.androidlibproject;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The app's status notification, id 1: the id of the service's foreground notification.
 */
public class NotificationUtil {

    static final int NOTIFICATION_ID = 1;
    static final String CHANNEL_ID = "battery_status";

    public static void setNotification(Context context, String title, String text, int iconId, Class<?> activity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no second channel, so repeating this
            // on every update still leaves one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Battery", NotificationManager.IMPORTANCE_LOW));
        }
        // From Android 12 on, a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, activity), PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .build());
    }

    public static void CancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the same id that setNotification posts under.
        manager.cancel(NOTIFICATION_ID);
    }
}

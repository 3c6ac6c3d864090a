/*
 * Posts status-bar notifications for a title and text, optionally opening an Intent when tapped.
 * Every call takes a fresh id from a static counter, so notifications stack instead of replacing
 * each other.
 */
package com.valririo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public final class Notifier
{
    /**
     * Shared by all calls in the process; it serves as both the notification id and the
     * PendingIntent request code, then is incremented after notify.
     */
    private static int notificationId = 0;

    public static void showNotificationWithResId(Context context, String content, Intent intent, int titleResId) {
        String title = context.getString(titleResId);
        showNotification(context, content, intent, title);
    }

    public static void showNotification(Context context, String content, Intent intent, String title) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();
        String ticker = title + " " + content;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                context);

        notificationBuilder
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setWhen(when)
                .setSmallIcon(context.getApplicationInfo().icon);

        // Because the counter doubles as the request code, FLAG_UPDATE_CURRENT refreshes only this
        // notification's own PendingIntent and does not overwrite the extras of an earlier one.
        // Without an intent, tapping just clears the notification through auto-cancel.
        if (intent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
        }

        Notification notification = notificationBuilder.build();

        notificationManager.notify(notificationId, notification);
        notificationId++;
    }
}

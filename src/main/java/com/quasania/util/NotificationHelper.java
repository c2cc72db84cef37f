package com.quasania.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the app's notifications.
 */
public class NotificationHelper {
    private static NotificationHelper instance;
    private final NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A later call with the same notificationId replaces the notification. A tap opens
     * contentIntent and removes the notification.
     */
    public void showNotification(Context context, int smallIcon, int largeIcon, String ticker, String info,
                                 String title, String text, PendingIntent contentIntent, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(smallIcon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        builder.setTicker(ticker);
        builder.setContentInfo(info);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        notificationManager.notify(notificationId, builder.build());
    }

}

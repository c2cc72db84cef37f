/*
 * Posts a notification saying an update is needed. Tapping it opens MainActivity2.
 */
package com.quasania.locker.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.quasania.locker.R;
import com.quasania.locker.ui.MainActivity2;

public class UpdateNotifier {
    private final Context context;

    public UpdateNotifier(Context context) {
        this.context = context;
    }

    public void showUpdateNotification() {
        Intent notificationIntent = new Intent(context, MainActivity2.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        String contentTitle = context.getString(R.string.update_needed);
        String contentText = context.getString(R.string.update_needed_msg);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_launcher);

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);
        // Not ongoing, so the user can swipe it away.
        builder.setOngoing(false);

        Notification notification = builder.build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 13011 means repeated calls replace the same notification instead of adding
        // new ones.
        nm.notify(13011, notification);
    }
}

/*
 * Starts in the foreground with an ongoing notification that opens MainActivity2, then drops the
 * foreground state, removes the notification and stops itself in the same call.
 */
package com.quasania.locker.lock;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.quasania.locker.R;
import com.quasania.locker.ui.MainActivity2;

public class HelperService extends Service {
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final PendingIntent pi = PendingIntent.getActivity(this, 0, 
					new Intent(this, MainActivity2.class), 0);
		final String title = getString(R.string.notification_title);
		final String stateText = getString(R.string.notification_state_locked);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setContentText(stateText);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pi);
		builder.setOngoing(true);

		Notification notification = builder.build();

		startForeground(11259186, notification);
		
		// true removes the notification together with the foreground state. START_NOT_STICKY keeps
		// the system from restarting the service after it stops itself.
		stopForeground(true);
		stopSelf();
		return START_NOT_STICKY;
	}
}

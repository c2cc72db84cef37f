package com.quasania.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;

/**
 * 收到广播后,若有已开启的开关,将重新运行 AppLockService
 * 
 * 
 */
public class ServiceMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			if (LockPreferences.getEnabledSwitches(
					context.getApplicationContext()).size() > 0) {
				AppLockService.startScheduling(context.getApplicationContext());
			}
		}
	}
}

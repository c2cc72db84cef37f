package com.quasania.locker.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the recent selfies overlay of ResentService when the screen goes off.
 */
class ScreenOffReceiver extends BroadcastReceiver {
	final ResentService service;

	ScreenOffReceiver(ResentService aService) {
		this.service = aService;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			service.removeOverlay();
			service.stopSelf();
		}
	}
}

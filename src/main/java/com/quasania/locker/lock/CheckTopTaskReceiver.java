package com.quasania.locker.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the one-shot loop alarm of BaseService and schedules the next one.
 */
class CheckTopTaskReceiver extends BroadcastReceiver {
	final BaseService service;

	CheckTopTaskReceiver(BaseService aService) {
		this.service = aService;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		if ("android.intent.action.CHECKTOPTASK_LOOP_FILTER".equals(intent.getAction())) {
			service.rescheduleCheck();
		}
	}
}

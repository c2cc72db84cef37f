package com.quasania.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasania.locker.lock.ResentService;

/**
 * 按Home键事件监听器
 * 
 * 
 */
public class HomeKeyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String reason = intent.getStringExtra("reason");

		if ("homekey".equals(reason)) {
			ResentService.requestHide(context);
		}
	}
}

package com.quasania.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.LockService;
import com.quasania.locker.ui.MainActivity2;

/**
 * 打电话监听器
 * 
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LockPreferences prefs = new LockPreferences(context);

		boolean dialLaunch = prefs.getBoolean(R.string.pref_key_dial_launch,
				R.bool.pref_def_dial_launch);
		String outgoingNumber = intent
				.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		String targetNumber = prefs.getStringWithDefault(
				R.string.pref_key_dial_launch_number,
				R.string.pref_def_dial_launch_number);
		String recoveryNumber = prefs.getString(R.string.pref_key_recovery_code);
		// 若应用启动码可用, 且拨号器拨出数字为应用启动码时
		if (dialLaunch && outgoingNumber.equals(targetNumber)) {
			// 清空拨出数字
			setResultData(null);
			// 启动应用锁设置
			Intent i = new Intent(context, MainActivity2.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if(outgoingNumber.equals(recoveryNumber)){
			// 清空拨出数字
			setResultData(null);
			// 启动恢复流程
			Intent i = new Intent(context, LockService.class);
			i.setAction(LockService.ACTION_RECOVERY);
			context.startService(i);		
		}
	}
}

package com.quasania.locker.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasania.locker.prefs.LockPreferences;
import com.quasania.report.UsageReporter;
import com.quasania.util.DensityUtil;

/**
 * Screen and alarm broadcasts drive AppLockService state. screenOn is true only between
 * screen on and screen off.
 */
class LockStateReceiver extends BroadcastReceiver {
	final AppLockService service;

	LockStateReceiver(AppLockService aService) {
		this.service = aService;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		String aAction = intent.getAction();
		if ("com.quasania.locker.intent.action.version_update_check"
				.equals(aAction)) {// 是否为检查更新闹铃时间
			if (service.screenOn) {
				// 如果屏幕是亮得（screenOn==true），执行检查更新
				service.checkForUpdate();
			}
		} else if ("com.quasania.locker.intent.action.start_recommend_alarm"
				.equals(aAction)) {// 是否为推荐闹铃时间
			// The install-channel check runs only while no app is locked and the screen is on.
			if (LockPreferences.getLockedPackages(c).size() == 0 && service.screenOn) {
				service.checkInstallChannel();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(aAction)) {
			// 如果是屏幕长量命令： 清空栈顶程序对象，开启服务， 调度锁监测
			service.lastPackage = "";
			service.screenOn = true;
			AppLockService.scheduleLockCheck(service);
		} else if (Intent.ACTION_SCREEN_OFF.equals(aAction)) {
			// 如果是屏幕关闭命令： 取消调度锁监测， 停止服务
			AppLockService.cancelScheduling(service);
			service.screenOn = false;
			// With delayScreenOff, all locks are re-enabled at once. Otherwise a non-zero
			// delayMillis starts the delayed relock.
			if (service.delayScreenOff) {
				service.enableAllLocks();
			} else if (service.delayMillis != 0) {
				service.startDelayedRelock();
			}
			if (!(DensityUtil.getCurrentDay() == service.getUsedDay())) {
				// 如果当前天不等于使用天，进行上报操作
				if (!service.reportStarted) {
					service.reportStarted = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							UsageReporter reporter = new UsageReporter(
									service.appContext);
							reporter.report();
						}

					}).start();
				}
			}

		}
	}
}

package com.quasania.locker.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.receivers.NetworkStateReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The lock of other apps (job 4) and of the Wi-Fi switch (job 5), through AppLockService, the
 * receivers and LockService's overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobTest {
	static final String PKG = "com.example.mail";
	static final String LAUNCHER = "com.example.launcher";
	static final String SHOW_LOCKER = "com.quasania.locker.custom.SHOW_LOCKER";

	Application app = RuntimeEnvironment.getApplication();
	long lastUsed = System.currentTimeMillis();

	@Before public void setUp() {
		LockService.setUnlockCount(0);
		LockService.setWifiLockActive(false);
		NetworkStateReceiver.wifiCheckEnabled = true;
	}

	@After public void tearDown() {
		AppLockService.cancelScheduling(app);
	}

	List<View> windows() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** Makes pkg the most recently used app, as the system's usage stats would. */
	void top(String pkg) {
		lastUsed += 1000;
		ShadowUsageStatsManager usm = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
		usm.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastUsed).build());
	}

	int lockerBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (SHOW_LOCKER.equals(i.getAction()) && i.getIntExtra("type", 0) == 1 && PKG.equals(i.getStringExtra("packagename"))) n++;
		}
		return n;
	}

	Intent nextStartedLockService() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(LockService.class.getName())) return i;
		}
		return null;
	}

	/** Installs an app with the given label, as the package manager would list it. */
	public static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static void draw(PatternView pv, int... cells) {
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < cells.length; k++) {
			float x = (cells[k] % 3 + 0.5f) * pv.getWidth() / 3f, y = (cells[k] / 3 + 0.5f) * pv.getHeight() / 3f;
			pv.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	public static void press(ViewGroup pad, String... keys) {
		for (String key : keys) {
			for (int r = 0; r < pad.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) pad.getChildAt(r);
				for (int k = 0; k < row.getChildCount(); k++) {
					Button b = (Button) row.getChildAt(k);
					if (b.getText().toString().equals(key)) b.performClick();
				}
			}
		}
	}

	@Test public void lockedAppInFrontAsksForPatternAndRelocksAfterLeaving() {
		LockPreferences.getPreferences(app).edit().putBoolean(PKG, true).commit();
		new LockPreferences(app).putString(R.string.pref_key_pattern, "\u0000\u0001\u0002\u0005")
				.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern).commit();
		install(PKG, "Mail");

		ServiceController<AppLockService> poller = Robolectric.buildService(AppLockService.class,
				new Intent(app, AppLockService.class).setAction("com.quasania.locker.intent.action.start_lock_service")).create();
		top(LAUNCHER);
		poller.startCommand(0, 1);
		assertEquals(0, lockerBroadcasts());
		top(PKG);
		poller.startCommand(0, 2);
		assertEquals(1, lockerBroadcasts());
		ShadowLooper.idleMainLooper();   // LockerOperatorReceiver gets SHOW_LOCKER
		Intent compare = nextStartedLockService();
		assertEquals(LockService.ACTION_COMPARE, compare.getAction());

		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppLockService.class),
				poller.get().onBind(null));
		Robolectric.buildService(LockService.class, compare).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, windows().size());
		View root = windows().get(0);
		assertEquals("Mail", ((TextView) root.findViewById(R.id.lock_iv_app_title)).getText().toString());
		PatternView pv = (PatternView) root.findViewById(R.id.patternView);

		draw(pv, 0, 3, 6);
		assertEquals(1, LockService.unlockCount);
		assertNotNull(root.findViewById(R.id.lock_app_info_layout).getAnimation());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);   // shake ends, Wrong shown, then cleared
		assertEquals(0, pv.getCellCount());
		assertEquals(1, windows().size());

		draw(pv, 0, 1, 2, 5);
		ShadowLooper.idleMainLooper();
		assertEquals(0, windows().size());
		assertEquals(1, LockService.unlockCount);
		// no delay is set: the app stays open while in front and locks again once left
		poller.startCommand(0, 3);
		assertEquals(1, lockerBroadcasts());
		top(LAUNCHER);
		poller.startCommand(0, 4);
		top(PKG);
		poller.startCommand(0, 5);
		assertEquals(2, lockerBroadcasts());

		// the screen coming on reschedules the polling: the earlier timer is cancelled, not left running
		Timer polling = AppLockService.timer;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertNotSame(polling, AppLockService.timer);
		try {
			polling.schedule(new TimerTask() { @Override public void run() {} }, 0);
			fail("the earlier timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test public void wifiSwitchLockAsksForPasswordBeforeWifiTurnsOn() {
		LockPreferences.getDefault(app).edit().putString(app.getString(R.string.pref_key_lock_switches), "switchname_wifi").commit();
		new LockPreferences(app).putString(R.string.pref_key_password, "1234")
				.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password).commit();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, AppLockService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);

		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		ShadowLooper.idleMainLooper();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(NetworkStateReceiver.wifiCheckEnabled);
		Intent lock = nextStartedLockService();
		assertEquals(LockService.ACTION_LOCK, lock.getAction());
		assertEquals("switchname_wifi", lock.getStringExtra(LockService.EXTRA_SWITCH_NAME));

		Robolectric.buildService(LockService.class, lock).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		View root = windows().get(0);
		assertEquals("Wi-Fi", ((TextView) root.findViewById(R.id.lock_iv_app_title)).getText().toString());
		View clean = root.findViewById(R.id.clean_btn);
		assertEquals(View.GONE, clean.getVisibility());   // nothing to clear yet
		press((ViewGroup) root.findViewById(R.id.passwordView), "1");
		assertEquals(View.VISIBLE, clean.getVisibility());
		press((ViewGroup) root.findViewById(R.id.passwordView), "2", "3", "4");
		assertTrue(LockService.isWifiLockActive());
		assertTrue(wifi.isWifiEnabled());
		assertTrue(NetworkStateReceiver.wifiCheckEnabled);
		assertEquals(0, windows().size());
		// the radio coming on again is let through
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		ShadowLooper.idleMainLooper();
		assertTrue(wifi.isWifiEnabled());
		assertNull(nextStartedLockService());
	}
}

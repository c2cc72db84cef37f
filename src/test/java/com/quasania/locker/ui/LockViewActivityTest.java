package com.quasania.locker.ui;

import static com.quasania.locker.lock.AppLockJobTest.draw;
import static com.quasania.locker.lock.AppLockJobTest.install;
import static com.quasania.locker.lock.AppLockJobTest.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.locker.lock.AppLockService;
import com.quasania.locker.lock.LockService;
import com.quasania.locker.lock.PasswordView;
import com.quasania.locker.lock.PatternView;
import com.quasania.locker.prefs.LockPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This app's own lock screen: creating a pattern or a password (job 1), unlocking the app (job 2)
 * and the branches its listeners decide.
 */
@RunWith(RobolectricTestRunner.class)
public class LockViewActivityTest {
	static final String PATTERN = "\u0000\u0001\u0002\u0005";

	Application app = RuntimeEnvironment.getApplication();
	LockPreferences prefs = new LockPreferences(app);

	@After public void tearDown() {
		// an unlock schedules AppLockService's polling: stop it as the service stops itself
		Robolectric.buildService(AppLockService.class,
				new Intent().setAction("com.quasania.locker.intent.action.stop_lock_service")).create().startCommand(0, 1);
	}

	/** The splash as the launcher starts it; returns the lock screen it opens once its delay passed. */
	Activity afterSplash() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		return open(shadowOf(app).getNextStartedActivity());
	}

	Activity open(Intent intent) {
		Activity a = Robolectric.buildActivity(LockViewActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	static void next(Activity a) {
		View right = a.findViewById(R.id.lock_footer_b_right);
		assertTrue(right.isEnabled());
		right.performClick();
	}

	String nextActivity() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test public void createPatternTwiceThenPasswordTwice() {
		Activity a = afterSplash();
		assertEquals(LockService.ACTION_CREATE, a.getIntent().getAction());
		PatternView pv = (PatternView) a.findViewById(R.id.patternView);
		draw(pv, 0, 1, 2, 5);
		next(a);
		draw(pv, 0, 1, 2, 5);
		next(a);
		assertEquals(PATTERN, prefs.getString(R.string.pref_key_pattern));
		assertEquals(app.getString(R.string.pref_val_lock_type_pattern), prefs.getString(R.string.pref_key_lock_type));
		assertEquals(MainActivity2.class.getName(), nextActivity());
		Intent restart;
		do {   // the lock screen's bind is listed too
			restart = shadowOf(app).getNextStartedService();
		} while (restart.getAction() == null);
		assertEquals("com.quasania.locker.intent.action.restart_lock_service", restart.getAction());
		assertTrue(restart.getBooleanExtra("com.quasania.locker.intent.extra.force_restart", false));
		assertTrue(a.isFinishing());

		LockService.startCreateLock(app, 1);
		a = open(shadowOf(app).getNextStartedActivity());
		ViewGroup pad = (ViewGroup) a.findViewById(R.id.passwordView);
		press(pad, "1", "3", "5", "7");
		next(a);
		press(pad, "1", "3", "5", "7");
		next(a);
		assertEquals("1357", new LockPreferences(app).getString(R.string.pref_key_password));
		assertEquals(app.getString(R.string.pref_val_lock_type_password), new LockPreferences(app).getString(R.string.pref_key_lock_type));
		assertEquals(MainActivity2.class.getName(), nextActivity());
		assertTrue(a.isFinishing());
	}

	@Test public void rightPatternOpensMainScreenWrongOneShakes() throws Exception {
		prefs.putString(R.string.pref_key_pattern, PATTERN).putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern).commit();
		LockViewActivity a = (LockViewActivity) afterSplash();
		assertEquals(LockService.ACTION_COMPARE, a.getIntent().getAction());
		PatternView pv = (PatternView) a.findViewById(R.id.patternView);
		View info = a.findViewById(R.id.lock_app_info_layout);

		draw(pv, 0, 3, 6);
		long end = System.currentTimeMillis() + 5000;
		while (!a.handler.hasMessages(11) && System.currentTimeMillis() < end) {   // the shake is posted from a thread
			Thread.sleep(10);
		}
		while (a.handler.hasMessages(11)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertNotNull(info.getAnimation());
		assertEquals(3, pv.getCellCount());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(0, pv.getCellCount());
		assertNull(shadowOf(app).getNextStartedActivity());

		draw(pv, 0, 1, 2, 5);
		assertEquals(MainActivity2.class.getName(), nextActivity());
		assertTrue(a.isFinishing());
	}

	@Test public void createRejectsShortPatternLongPasswordAndMismatch() {
		LockService.startCreateLock(app, 2);
		Activity a = open(shadowOf(app).getNextStartedActivity());
		PatternView pv = (PatternView) a.findViewById(R.id.patternView);
		draw(pv, 0, 1);
		assertEquals(app.getString(R.string.pattern_too_short), ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.lock_footer_b_right).isEnabled());
		draw(pv, 0, 1, 2);
		next(a);
		draw(pv, 0, 1, 2, 5);
		next(a);
		assertEquals(app.getString(R.string.pattern_change_not_match), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.pattern_first_tit), ((TextView) a.findViewById(R.id.lock_tv_title)).getText().toString());
		assertNull(prefs.getString(R.string.pref_key_pattern));

		LockService.startCreateLock(app, 1);
		a = open(shadowOf(app).getNextStartedActivity());
		PasswordView pad = (PasswordView) a.findViewById(R.id.passwordView);
		press(pad, "1", "2", "3", "4", "5", "6", "7");
		assertEquals(app.getString(R.string.password_too_long), ShadowToast.getTextOfLatestToast());
		assertEquals("123456", pad.getPassword());
		assertEquals("123456", ((TextView) a.findViewById(R.id.passwordTextView)).getText().toString());
		next(a);
		press(pad, "1", "2", "3", "4");
		next(a);
		assertEquals(app.getString(R.string.password_change_not_match), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.password_change_head), ((TextView) a.findViewById(R.id.lock_tv_footer)).getText().toString());
		assertNull(prefs.getString(R.string.pref_key_password));
	}

	@Test public void compareForAnotherAppShowsItAndUnlocksIt() {
		install("com.example.mail", "Mail");
		LockPreferences.getPreferences(app).edit().putBoolean("com.example.mail", true).commit();
		prefs.putString(R.string.pref_key_password, "1234").putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password)
				.put(R.string.pref_key_delay_status, true);   // the unlock holds until the delay ends
		prefs.commit();
		AppLockService service = Robolectric.buildService(AppLockService.class, new Intent(app, AppLockService.class)
				.setAction("com.quasania.locker.intent.action.start_lock_service")).create().startCommand(0, 1).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppLockService.class), service.onBind(null));

		Activity a = open(new Intent(app, LockViewActivity.class).setAction(LockService.ACTION_COMPARE)
				.putExtra(LockViewActivity.extraTargetPackage, "com.example.mail"));
		assertEquals("Mail", ((TextView) a.findViewById(R.id.lock_iv_app_title)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_action_layout).getVisibility());
		press((ViewGroup) a.findViewById(R.id.passwordView), "1", "2", "3", "4");
		assertEquals(Boolean.FALSE, ((Map) ReflectionHelpers.getField(service, "lockedApps")).get("com.example.mail"));
	}

	@Test public void compareClearsLongPasswordAndHidesPatternError() throws Exception {
		prefs.putString(R.string.pref_key_password, "1234").putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password).commit();
		LockViewActivity a = (LockViewActivity) open(new Intent(app, LockViewActivity.class).setAction(LockService.ACTION_COMPARE));
		PasswordView pad = (PasswordView) a.findViewById(R.id.passwordView);
		press(pad, "5", "6", "7", "8", "9", "0", "5");
		assertEquals("", pad.getPassword());

		prefs.putString(R.string.pref_key_pattern, PATTERN).putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern)
				.put(R.string.pref_key_pattern_hide_error, true);
		prefs.commit();
		a = (LockViewActivity) open(new Intent(app, LockViewActivity.class).setAction(LockService.ACTION_COMPARE));
		PatternView pv = (PatternView) a.findViewById(R.id.patternView);
		draw(pv, 0, 3, 6);
		assertEquals(app.getString(R.string.locker_invalid_pattern), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pv.getCellCount());
		Thread.sleep(100);
		assertFalse(a.handler.hasMessages(11));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

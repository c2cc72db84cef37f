package com.quasania.locker.camera;

import static com.quasania.locker.lock.AppLockJobTest.install;
import static com.quasania.locker.lock.AppLockJobTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.locker.lock.LockService;
import com.quasania.locker.lock.ResentService;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.ui.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Intruder selfies taken on wrong entries, and the recent-selfie overlay shown after an unlock (job 10). */
@RunWith(RobolectricTestRunner.class)
public class SelfieTest {

	Application app = RuntimeEnvironment.getApplication();

	/** The overlay of a locked app in front, as LockerOperatorReceiver starts it. */
	View lockOverlay() {
		Robolectric.buildService(LockService.class, LockService.createIntent(app, "com.example.mail")).create().startCommand(0, 1);
		return lastWindow();
	}

	View lastWindow() {
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return windows.get(windows.size() - 1);
	}

	/** A wrong password shakes the overlay. */
	void wrongEntry(View overlay) {
		View info = overlay.findViewById(R.id.lock_app_info_layout);
		info.clearAnimation();
		press((ViewGroup) overlay.findViewById(R.id.passwordView), "5", "6", "7", "8");
		assertNotNull(info.getAnimation());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);   // the shake ends and clears the entry
	}

	@Test
	public void wrongEntriesTakeFrontCameraSelfiesShownAfterTheUnlock() throws Exception {
		install("com.example.mail", "Mail");
		LockPreferences.getPreferences(app).edit().putBoolean("com.example.mail", true).commit();
		new LockPreferences(app).putString(R.string.pref_key_password, "1234")
				.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password).commit();
		LockService.setUnlockCount(0);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		View overlay = lockOverlay();
		wrongEntry(overlay);
		wrongEntry(overlay);
		String[] names = SelfieCapture.getSelfieDir(app).list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		assertTrue(names[0], names[0].matches("\\d{8}_\\d{6}_com\\.example\\.mail_1\\.jpg"));
		assertTrue(names[1], names[1].matches("\\d{8}_\\d{6}_com\\.example\\.mail_2\\.jpg"));
		SharedPreferences recent = app.getSharedPreferences("com.quasania.locker.lockService.current.selfie.list",
				Context.MODE_PRIVATE);
		assertEquals(Arrays.asList(names[1], names[0]), new RecentSelfiesStore(recent).getSelfies());

		// the main screen's entrance row shows the new photos with the red point
		MainActivity2.textColorizer = null;
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		for (long end = System.currentTimeMillis() + 5000; MainActivity2.textColorizer.getCount() == 0
				&& System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		View entrance = main.findViewById(R.id.entrance_red_point);
		assertEquals(View.VISIBLE, entrance.getVisibility());
		assertEquals("2 photos of wrong unlock attempts",
				((TextView) ((View) entrance.getParent().getParent()).findViewById(R.id.entranceDescribe)).getText().toString());
		MainActivity2.textColorizer = null;

		// the right entry unlocks and opens the recent selfies
		press((ViewGroup) overlay.findViewById(R.id.passwordView), "1", "2", "3", "4");
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(ResentService.class.getName()));
		ServiceController<ResentService> recentOverlay = Robolectric.buildService(ResentService.class, started)
				.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) lastWindow().findViewById(R.id.current_image_list);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((SelfieItem) list.getAdapter().getItem(0)).getFilePath().endsWith(names[1]));
		assertTrue(((SelfieItem) list.getAdapter().getItem(1)).getFilePath().endsWith(names[0]));
		recentOverlay.destroy();

		// without a front camera a wrong entry takes nothing and still shakes
		ShadowCamera.clearCameraInfo();
		wrongEntry(lockOverlay());
		assertEquals(2, SelfieCapture.getSelfieDir(app).list().length);
	}

	@Test
	public void overlayShowsRecentSelfieClearsListAndCloses() {
		install("com.example.camera", "Camera");
		SharedPreferences recent = app.getSharedPreferences("com.quasania.locker.lockService.current.selfie.list",
				Context.MODE_PRIVATE);
		recent.edit().putBoolean("20240201_080510_com.example.camera_2.jpg", true).commit();

		// As LockService starts it after an unlock.
		ServiceController<ResentService> service = Robolectric.buildService(ResentService.class,
				new Intent(app, ResentService.class)).create().startCommand(0, 1);
		ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
		shadowOf(Looper.getMainLooper()).idle();
		List<View> views = windows.getViews();
		assertEquals(1, views.size());
		View overlay = views.get(0);
		ListView list = (ListView) overlay.findViewById(R.id.current_image_list);
		assertEquals(1, list.getChildCount());
		assertEquals("Wrong attempt at Camera",
				((TextView) list.getChildAt(0).findViewById(R.id.info_text)).getText().toString());
		assertEquals("2024-02-01 08:05:10",
				((TextView) list.getChildAt(0).findViewById(R.id.info_date)).getText().toString());
		assertTrue(recent.getAll().isEmpty());

		// Back closes it.
		assertTrue(overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(windows.getViews().isEmpty());

		// So does a tap on the dismiss area; a second start replaces the overlay shown.
		recent.edit().putBoolean("20240202_090000_com.example.camera_1.jpg", true).commit();
		service.startCommand(0, 2);
		service.startCommand(0, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, windows.getViews().size());
		windows.getViews().get(0).findViewById(R.id.disapper_layout).performClick();
		assertTrue(windows.getViews().isEmpty());
		service.destroy();

		// A sticky restart without an intent shows nothing and stops.
		service = Robolectric.buildService(ResentService.class).create();
		service.get().onStartCommand(null, 0, 1);
		assertTrue(windows.getViews().isEmpty());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}
}

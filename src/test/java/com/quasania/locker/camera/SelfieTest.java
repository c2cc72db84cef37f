package com.quasania.locker.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.locker.lock.ResentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The recent-selfie overlay shown after an unlock (job 10). */
@RunWith(RobolectricTestRunner.class)
public class SelfieTest {

	@Test
	public void overlayShowsRecentSelfieClearsListAndCloses() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.camera";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = "Camera";
		shadowOf(app.getPackageManager()).installPackage(info);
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

		// So does a tap on the dismiss area.
		recent.edit().putBoolean("20240202_090000_com.example.camera_1.jpg", true).commit();
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, windows.getViews().size());
		windows.getViews().get(0).findViewById(R.id.disapper_layout).performClick();
		assertTrue(windows.getViews().isEmpty());
		service.destroy();
	}
}

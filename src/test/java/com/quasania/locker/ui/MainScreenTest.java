package com.quasania.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.locker.applist.AppEntry;
import com.quasania.locker.camera.SelfieTimeLineActivity;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.rating.RatingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The main screen (job 3) and its selfie entrance (job 10), after the first setup. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		MainActivity2.textColorizer = null;
		new LockPreferences(app).putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern)
				.putString(R.string.pref_key_pattern, "\0\1\2\5").commit();
		install("com.whatsapp", "WhatsApp", true);
		install("com.android.settings", "Settings", false);
		install("com.example.camera", "Camera", true);
		install("com.example.notes", "Notes", true);
		install("com.example.calendar", "Calendar", true);
	}

	@After
	public void tearDown() {
		MainActivity2.textColorizer = null;
	}

	private void install(String pkg, String label, boolean launcher) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		if (launcher) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			pm.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	/** Starts the main screen and waits for the list loader to finish. */
	private ActivityController<MainActivity2> startMain() throws Exception {
		ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
		for (long end = System.currentTimeMillis() + 5000; MainActivity2.textColorizer.getCount() == 0
				&& System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < MainActivity2.textColorizer.getCount(); i++) {
			titles.add(((AppEntry) MainActivity2.textColorizer.getItem(i)).title);
		}
		return titles;
	}

	private static View row(MainActivity2 activity, String label) {
		ListView list = (ListView) activity.findViewById(R.id.main_app_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.listName);
			if (name != null && label.equals(name.getText().toString()))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + label);
	}

	private static void tap(MainActivity2 activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.main_app_list);
		int position = titles().indexOf(title);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsAppsInGroupsAndTapLocksThem() throws Exception {
		MainActivity2 activity = startMain().get();
		assertEquals("[Features, Intruder selfies, Important, WhatsApp, System, Settings, Apps, Calendar, Camera, Notes]",
				titles().toString());
		assertEquals(View.GONE, row(activity, "Camera").findViewById(R.id.applist_item_image).getVisibility());

		tap(activity, "Camera");
		assertTrue(LockPreferences.getLockedPackages(app).contains("com.example.camera"));
		// A locked app moves to the top of its group, marked.
		assertEquals("[Camera, Calendar, Notes]", titles().subList(7, 10).toString());
		assertEquals(View.VISIBLE, row(activity, "Camera").findViewById(R.id.applist_item_image).getVisibility());

		// Still locked when the list is loaded again.
		MainActivity2.textColorizer = null;
		activity = startMain().get();
		assertEquals("[Camera, Calendar, Notes]", titles().subList(7, 10).toString());
		assertEquals(View.VISIBLE, row(activity, "Camera").findViewById(R.id.applist_item_image).getVisibility());

		// A second tap unlocks it.
		tap(activity, "Camera");
		assertFalse(LockPreferences.getLockedPackages(app).contains("com.example.camera"));

		// The title bar's menu opens Settings, Recommend and About.
		activity.findViewById(R.id.right_ly).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		Class<?>[] screens = {SettingsActivity.class, RecommendActivity.class, AboutUsActivity.class};
		for (int i = 0; i < screens.length; i++) {
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void searchNarrowsAndColoursMatches() throws Exception {
		MainActivity2 activity = startMain().get();
		int all = MainActivity2.textColorizer.getCount();
		EditText search = (EditText) activity.findViewById(R.id.main_search);

		search.setText("ME");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Camera]", titles().toString());
		Spanned text = (Spanned) ((TextView) row(activity, "Camera").findViewById(R.id.listName)).getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(2, text.getSpanStart(spans[0]));
		assertEquals(4, text.getSpanEnd(spans[0]));

		// Emptying the field brings every row back.
		search.setText("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(all, MainActivity2.textColorizer.getCount());
	}

	@Test
	public void rateRequestShowsPromptOnceThresholdsAreMet() throws Exception {
		ActivityController<MainActivity2> controller = startMain();
		Intent rate = new Intent("com.quasania.locker.intent.action.service_showrate");
		rate.addCategory("com.quasania.locker.intent.category.service_start_stop_event");

		// First launch: too soon to ask.
		controller.pause();
		app.sendBroadcast(rate);
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		assertNull(ShadowDialog.getLatestDialog());

		app.getSharedPreferences("com.quasania.rating", 0).edit().putLong("launch_count", 5)
				.putLong("install_date", System.currentTimeMillis() - 4 * 86400000L).commit();
		controller.pause();
		app.sendBroadcast(rate);
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selfieEntranceCountsAndOpensTimeline() throws Exception {
		File dir = new File(app.getFilesDir(), "selfie");
		dir.mkdirs();
		String[] names = {"20240131_235959_com.foo_bar_3.jpg", "20240203_080510_com.example.camera_1.jpg",
				"20240202_101010_com.example.notes_2.jpg", "20240201_090000_com.example.notes_1.jpg"};
		for (String name : names) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		MainActivity2 activity = startMain().get();
		ListView list = (ListView) activity.findViewById(R.id.main_app_list);
		int position = titles().indexOf("Intruder selfies");
		View entrance = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals("4 photos of wrong unlock attempts",
				((TextView) entrance.findViewById(R.id.entranceDescribe)).getText().toString());

		tap(activity, "Intruder selfies");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelfieTimeLineActivity.class.getName(), intent.getComponent().getClassName());
		SelfieTimeLineActivity timeline = Robolectric.buildActivity(SelfieTimeLineActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView selfies = (ListView) timeline.findViewById(R.id.selfie_list);
		assertEquals(4, selfies.getCount());
		assertEquals("2024-02-03 08:05:10 Wrong attempt at Camera", rowText(selfies, 0));
		// Newest first down to the oldest, also in rows recycled while scrolling.
		for (int i = 0; i < 10; i++) {
			selfies.scrollListBy(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, selfies.getLastVisiblePosition());
		assertEquals("2024-02-01 09:00:00 Wrong attempt at Notes", rowText(selfies, 2));
		assertEquals("2024-01-31 23:59:59 Wrong attempt at com.foo_bar", rowText(selfies, 3));
	}

	private static String rowText(ListView list, int position) {
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) item.findViewById(R.id.info_date)).getText() + " "
				+ ((TextView) item.findViewById(R.id.info_text)).getText();
	}
}

package com.quasania.locker.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasania.locker.ApplicationEX;
import com.quasania.locker.LockerActivity;
import com.quasania.locker.R;
import com.quasania.locker.applist.AppEntry;
import com.quasania.locker.applist.TextColorizer;
import com.quasania.locker.camera.SelfieCapture;
import com.quasania.locker.camera.SelfieTimeLineActivity;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.rating.AppRater;

import java.io.File;

/**
 * Main screen: the lock list with a search field. A tap on an app locks or unlocks it, a tap on
 * the selfie entrance opens the selfie timeline, and the title bar's right button opens Settings,
 * Recommend and About.
 */
public class MainActivity2 extends LockerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Shared list adapter. SplashActivity sets it; it is made here when this screen is reached
	 * without the splash, and made again after a language change so the headers use the new
	 * language.
	 */
	public static TextColorizer textColorizer;

	/** Set by ShowRateReceiver; checked and cleared in onResume. */
	boolean showRateRequested = false;
	private ShowRateReceiver showRateReceiver;

	/**
	 * Number of files in the selfie folder, or -1 when the folder does not exist.
	 */
	public static int getSelfieCount() {
		File dir = SelfieCapture.getSelfieDir(ApplicationEX.getAppContext());
		if (!dir.exists())
			return -1;
		return dir.listFiles().length;
	}

	/**
	 * True while no password and no pattern are stored, so there is nothing to lock with.
	 */
	public static boolean shouldSkipLockService() {
		return new LockPreferences(ApplicationEX.getAppContext()).needsLockSetup();
	}

	private void initActionBar() {
		findViewById(R.id.customized_asUp).setVisibility(View.GONE);
		((TextView) findViewById(R.id.customized_title)).setText(R.string.application_name);
		View rightLayout = findViewById(R.id.right_ly);
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppRater.getInstance().recordLaunch(this);

		if (textColorizer == null || getIntent().getIntExtra("changedlang", 0) == 1)
			textColorizer = new TextColorizer(this);

		setContentView(R.layout.customized_actionbar);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.customized_container);
		container.removeAllViews();
		LayoutInflater.from(this).inflate(R.layout.activity_main, container);
		initActionBar();

		ListView listView = (ListView) findViewById(R.id.main_app_list);
		listView.setAdapter(textColorizer);
		listView.setOnItemClickListener(this);

		EditText searchField = (EditText) findViewById(R.id.main_search);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				textColorizer.setFilter(s.toString());
			}
		});

		// Registered for the whole life of the screen, so a rate request sent while another
		// screen is in front is seen on the next onResume.
		showRateReceiver = new ShowRateReceiver(this);
		IntentFilter filter = new IntentFilter("com.quasania.locker.intent.action.service_showrate");
		filter.addCategory("com.quasania.locker.intent.category.service_start_stop_event");
		registerReceiver(showRateReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showRateRequested) {
			showRateRequested = false;
			AppRater.getInstance().showRateIfNeeded(this);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(showRateReceiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppEntry entry = (AppEntry) textColorizer.getItem(position);
		if (entry.isApp()) {
			textColorizer.toggleEntry(entry);
			textColorizer.refresh();
		} else if (entry.isEntrance()
				&& getString(R.string.pref_key_entrance_selfie_time_line).equals(entry.getEntranceKey())) {
			startActivity(new Intent(this, SelfieTimeLineActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_ly:
			PopupMenu menu = new PopupMenu(this, v);
			menu.getMenu().add(0, 0, 0, R.string.fragment_title_settings);
			menu.getMenu().add(0, 1, 1, R.string.fragment_title_recommend);
			menu.getMenu().add(0, 2, 2, R.string.nav_about);
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
					case 0:
						startActivity(new Intent(MainActivity2.this, SettingsActivity.class));
						break;
					case 1:
						startActivity(new Intent(MainActivity2.this, RecommendActivity.class));
						break;
					case 2:
						startActivity(new Intent(MainActivity2.this, AboutUsActivity.class));
						break;
					}
					return true;
				}
			});
			menu.show();
			break;
		}
	}
}

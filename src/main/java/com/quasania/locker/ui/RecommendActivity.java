/*
 * Shows installed apps that are recommended for locking but not locked yet, and locks the ones the
 * user selects. onCreate starts a thread that reads the installed applications and waits on the
 * appsLoading flag until that thread is done. buildAppLists then matches those apps against
 * package types read from the local applist table, and against a fixed set of system packages. It
 * sorts the unlocked matches into social, system and other lists for AppListAdapter. On confirm, a
 * background thread sends each selected entry through updateAppLock, which writes the shared
 * prefsEditor and restarts the lock service.
 */
package com.quasania.locker.ui;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasania.applist.AppInfoDbHelper;
import com.quasania.locker.LockerActivity;
import com.quasania.locker.R;
import com.quasania.locker.applist.AppEntry;
import com.quasania.locker.applist.AppListAdapter;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecommendActivity extends LockerActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set to true by the confirm thread only after all selected entries have been written; it is
	 * static, so every instance of this class sees the same value.
	 */
	public static boolean				recommended					= false;
	AppListAdapter						adapter;

	private Button						confirmButton, cancelButton;
	private SharedPreferences.Editor	prefsEditor;
	private RelativeLayout				contentLayout;

	private ImageView					backButton;

	// recommended apps that are not locked yet
	private List						candidateApps;
	/**
	 * Each group list stays null until its first entry is found, so the adapter can receive null
	 * for any group: app_type 1 goes to socialApps, app_type 2 goes to otherApps, and whitelisted
	 * packages go to systemApps.
	 */
	private List						socialApps, systemApps, otherApps;
	// ListView to display candidates
	private ListView					listView;

	private final String				recommendKey				= "lock.recommend";

	List								installedApps				= null;
	/**
	 * Volatile so the waiting loop in onCreate sees the loader thread's write; it is cleared only
	 * after packageManager and installedApps are assigned, so both are ready once the loop exits.
	 */
	volatile boolean					appsLoading					= true;
	PackageManager						packageManager;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// load installed apps on a background thread
		new Thread( new Runnable() {

			@Override
			public void run() {
				// Stored in the field because buildAppLists later uses it to load app labels.
				packageManager = getPackageManager();
				installedApps = packageManager.getInstalledApplications( 0 );
				appsLoading = false;
			}
		} ).start();

		// The loader thread starts before super.onCreate, so reading the package list overlaps
		// with inflating the layout.
		super.onCreate( savedInstanceState );
		prefsEditor = LockPreferences.getPreferences( this ).edit();

		setContentView( R.layout.customized_actionbar );
		RelativeLayout container = (RelativeLayout) this.findViewById( R.id.customized_container );
		contentLayout = (RelativeLayout) LayoutInflater.from( this ).inflate( R.layout.fragment_recommend, null );
		container.removeAllViews();
		container.addView( contentLayout );

		String action = getIntent().getStringExtra( "action" );
		// Opening with action "dismiss" cancels the notification posted under the
		// R.string.application_name id.
		if ( action != null && action.equals( "dismiss" ) ) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
			mNotificationManager.cancel( R.string.application_name );
		}

		setupTitleBar();
		cancelButton = (Button) findViewById( R.id.ib_cancel );
		confirmButton = (Button) findViewById( R.id.ib_confirm );

		cancelButton.setOnClickListener( this );
		confirmButton.setOnClickListener( this );
		// wait for the loader thread
		while ( appsLoading ) {
		}
		// build list after apps are loaded
		buildAppLists();

		// Built only after the wait loop, so the group lists are complete when the adapter
		// receives them.
		adapter = new AppListAdapter( this, socialApps, systemApps, otherApps );
		listView = (ListView) findViewById( R.id.lv_container );
		listView.setAdapter( adapter );
		setTitle( R.string.fragment_title_recommend );
	}

	@Override
	public void onItemClick( AdapterView parent, View view, int pos, long id ) {
		AppEntry appEntry = (AppEntry) candidateApps.get( pos );
	}

	private void buildAppLists() {
		// Collects only database-recommended apps of any type; whitelisted system apps go only to
		// systemApps.
		candidateApps = new ArrayList<AppEntry>();
		// Map with format <"packagename", "apptype">
		Map<String, Integer> appInfo = new HashMap<String, Integer>();
		// These packages are offered in the system group even when the applist table has no row
		// for them.
		List<String> whiteListedPackageNames = Arrays.asList( "com.android.dialer", "com.android.vending",
				"com.android.settings", "com.android.packageinstaller" );

		AppInfoDbHelper dbHelper = new AppInfoDbHelper( this, "APPINFOLIST", null, 3 );
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// get all recommended type one & two apps into a Map
		Cursor cursor = db.rawQuery( "select * from applist", null );
		// On an empty table moveToFirst returns false and the map stays empty, so only whitelisted
		// packages can appear.
		if ( cursor.moveToFirst() ) {
			do {
				String packageName = cursor.getString( cursor.getColumnIndex( "package_name" ) );
				int type = cursor.getInt( cursor.getColumnIndex( "app_type" ) );
				// If a package has more than one row, the last row read decides its type.
				appInfo.put( packageName, type );
			} while ( cursor.moveToNext() );
		}

		cursor.close();
		db.close();

		// get all already locked apps into a Set
		Set<String> lockedPackages = LockPreferences.getLockedPackages( this );

		// If cannot read package manager, build apps list
		if ( installedApps != null ) {
			for ( ApplicationInfo app : (List<ApplicationInfo>) installedApps ) {
				// A database row takes precedence over the whitelist, so a whitelisted package
				// that is also in the table is grouped by its app_type.
				if ( appInfo.containsKey( app.packageName ) ) { // if app is recommended locking app
					AppEntry entry = new AppEntry( app.loadLabel( packageManager ).toString(), app );
					// Already-locked packages are marked selected and then left out of every list.
					entry.selected = lockedPackages.contains( entry.packageName );
					if ( !entry.selected ) {
						candidateApps.add( entry );
						// group list by app type
						switch ( appInfo.get( app.packageName ) ) {
						case 1:
							if ( socialApps == null ) {
								socialApps = new ArrayList<AppEntry>();
							}
							socialApps.add( entry );
							break;
						case 2:
							if ( otherApps == null ) {
								otherApps = new ArrayList<AppEntry>();
							}
							otherApps.add( entry );
							break;
						}
					}
				} else if ( whiteListedPackageNames.contains( app.packageName ) ) {
					AppEntry entry = new AppEntry( app.loadLabel( packageManager ).toString(), app );
					entry.selected = lockedPackages.contains( entry.packageName );
					if ( !entry.selected ) {
						if ( systemApps == null ) {
							systemApps = new ArrayList<AppEntry>();
						}
						systemApps.add( entry );
					}
				}
			}
		} else {
			buildAppLists();
		}
	}

	/**
	 * Hides the right-hand title-bar area and shows the back arrow, whose clicks reach onClick as
	 * customized_asUp.
	 */
	private void setupTitleBar() {
		backButton = (ImageView) findViewById( R.id.customized_asUp );
		TextView titleView = (TextView) findViewById( R.id.customized_title );
		titleView.setText( R.string.fragment_title_recommend );
		View rightLayout = findViewById( R.id.right_ly );
		rightLayout.setVisibility( View.GONE );

		backButton.setVisibility( View.VISIBLE );
		backButton.setOnClickListener( this );
	}

	/** Saves currently locked and unlocked apps to preferences. */
	void applyLockChanges() {
		// The editor collects puts and removes from setLockFlags; nothing is stored until this
		// call.
		LockPreferences.apply( prefsEditor );
		AppLockService.restartLockService( this );
	}

	/** Update preferences and save it based on AppEntry's lock value. */
	public void updateAppLock( final AppEntry app ) {
		// Mark package as locked or unlocked in preferences.
		setLockFlags( app.selected, app.packageName );
		// Applies and restarts the service once per entry; for example, three selected entries
		// give three applies and three service restarts.
		applyLockChanges();
	}

	/** Set or clear the lock flags of the given packages in the preference object. */
	void setLockFlags( boolean isLocked, String... packageNames ) {
		// With no package names the loop does nothing; with several, all of them get the same
		// flag.
		for ( String name : packageNames ) {
			if ( isLocked ) {
				// T = locked
				prefsEditor.putBoolean( name, true );
			} else {
				// F = unlocked
				prefsEditor.remove( name );
			}
		}
	}

	private void addEntries( Map<String, AppEntry> entries ) {
		if ( entries != null ) {
			for ( String packageName : entries.keySet() ) {
				// Each entry's own selected value decides whether it is locked or unlocked.
				updateAppLock( entries.get( packageName ) );
			}
		}
	}

	@Override
	public void onClick( View v ) {
		switch ( v.getId() ) {
		case R.id.ib_cancel:
			onBackPressed();
			break;
		case R.id.ib_confirm:
			// The toast is shown before the writer thread has run.
			Toast.makeText( this, getString( R.string.recommend_toast_confirm_success ), Toast.LENGTH_LONG )
					.show();

			new Thread( new Runnable() {

				@Override
				public void run() {
					// write selected recommended app to SharedPreference
					addEntries( adapter.getSelectedEntries() );
					recommended = true;

				}
			} ).start();
			try {
				// The writer thread is not joined, so this two-second pause is the only wait
				// between starting it and finishing the activity.
				Thread.sleep( 2000 );
			} catch ( Exception e ) {
				e.printStackTrace();
			}

			finish();
			break;
		case R.id.customized_asUp:
			this.finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back, cancel and the up arrow all end the activity without writing anything.
		finish();
	}
}

package com.quasania.locker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.quasania.locker.R;
import com.quasania.locker.applist.TextColorizer;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;
import com.quasania.locker.lock.LockService;

/**
 * Shown for 2500 ms, then routes either to MainActivity2 or to the lock screen, and finishes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		// The static colorizer is set here, before MainActivity2 can be reached.
		MainActivity2.textColorizer = new TextColorizer(this);


	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Back is ignored, so the splash cannot be left before routing.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	final void proceedToNextScreen()
	{
		final LockPreferences appPrefs = new LockPreferences(this);
		
		decideNextScreen( appPrefs );
		finish();
		

	}

	// Skips the lock screen only while the last unlock is within the delay and the lock service runs.
    private void decideNextScreen( final LockPreferences appPrefs )
	{
		final boolean delayPowerAppLock = appPrefs.getBoolean( R.string.pref_key_delay_powerapplock, R.bool.pref_def_delay_powerapplock );
    	// delayTime is in seconds. Example: delayTime 30 and a last unlock 12,500 ms ago gives 12
    	// < 30, so the lock is skipped. When the delay option is off, delayTime is 0.
    	final int delayTime = delayPowerAppLock? appPrefs.getIntWithDefault( R.string.pref_key_delay_powerapplock_time, R.string.pref_def_delay_powerapplock_time ) : 0;

		if (delayPowerAppLock)
		{
			final long curTime = System.currentTimeMillis();
			// The null check comes first so the subtraction never unboxes a missing timestamp.
			if ( appPrefs.getLong( R.string.pref_key_delay_powerapplock_curtime ) != null
					&& (curTime - appPrefs.getLong( R.string.pref_key_delay_powerapplock_curtime )) / 1000 < delayTime
					&& AppLockService.isServiceRunning( this ))
			{
				launchTarget( appPrefs, false );
				return;
			}
		}
		
		launchTarget( appPrefs, true );
		
		
	}

	private void launchTarget(final LockPreferences appPrefs, boolean shouldShowLock)
	{
		if (!shouldShowLock)
		{
			Intent mainActivityIntent = new Intent(this, MainActivity2.class);
			this.startActivity(mainActivityIntent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return;

		}
		
		// With no lock set up yet, the lock screen opens in create mode and the lock type defaults
		// to pattern.
		final boolean needsLockSetup = appPrefs.needsLockSetup();
		final Intent lockViewIntent = new Intent(this, LockViewActivity.class);

		lockViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    if( needsLockSetup )
	    {
			lockViewIntent.setAction( LockService.ACTION_CREATE );
			appPrefs.putString( R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern);
			appPrefs.apply();

	    }
	    else
	    	 lockViewIntent.setAction( LockService.ACTION_COMPARE );
	    this.startActivity(lockViewIntent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	    
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Posted on every onStart. The screen finishes after routing.
		new Handler().postDelayed(new Runnable() {
			// Runs once the splash delay is over
			@Override
			public void run() {
				proceedToNextScreen();
			}
		}, 2500);
	}

}

package com.quasania.locker.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasania.locker.ApplicationEX;
import com.quasania.locker.AppLockServiceStub;
import com.quasania.locker.IAppLockService;
import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;
import com.quasania.locker.lock.LockConfig;
import com.quasania.locker.lock.LockService;
import com.quasania.pref.SingleChoiceDialog;
import com.quasania.util.ChangeLogDialog;

import java.util.Locale;

/**
 * Settings screen backed by a private preferences file. Checkbox toggles are forwarded to
 * AppLockService through the bound interface, and any preference change restarts that service.
 */
public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener, OnPreferenceChangeListener, OnPreferenceClickListener, OnClickListener {
	
	private SharedPreferences prefs;
	private Editor prefsEditor;
	
	private CheckBoxPreference  delayStatusPref;
	private CheckBoxPreference	delayScreenOffPref,  delayPowerAppLockPref,
								hideDrawPathPref;
	private Preference 			lockTypePref, setEmailPref, recoveryCodePref,
								changeLanguagePref;
	
	private boolean needsRefresh;
	private LockPreferences 	appPrefs;
	boolean serviceBound;
	protected boolean languageChanged = false; 
	
	
	public IAppLockService lockService;
	private ImageView backButton;

	/**
	 * serviceBound is set only on connection. A disconnect clears lockService but leaves
	 * serviceBound true, so the unbind in back handling or restart still runs.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{			
			lockService = AppLockServiceStub.asInterface(service);	
			serviceBound = true;
		}

		public void onServiceDisconnected(ComponentName className)
		{
			lockService = null;
		}		
	};

	/**
	 * Preselects config.lockMode. Only results 1 and 2 start lock creation with that type;
	 * any other result closes the dialog without doing anything.
	 */
	private static void showLockTypeDialog(final Context context) 
	{
		
		final LockConfig config = new LockConfig(context);
	
		SingleChoiceDialog dialog = new SingleChoiceDialog(
			context,
			context.getResources().getStringArray(R.array.lock_type_names),
			null, 
			config.lockMode,
			context.getResources().getString(R.string.old_main_choose_lock_type)
		);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
			public void onDismiss(DialogInterface dialog) 
			{
				int choice = ((SingleChoiceDialog)dialog).getResult();
				
				switch (choice)
				{
				case 1:
					LockService.startCreateLock(context, 1);										
					break;
				case 2:
					LockService.startCreateLock(context, 2);										
					break;

				}
				
				
			}
			
		});
		dialog.show();
		
	}

	private void setupTitleBar(){
		backButton = (ImageView)findViewById(R.id.customized_asUp);
		TextView title = (TextView)findViewById(R.id.customized_title);
		title.setText(R.string.fragment_title_settings);
		findViewById(R.id.right_ly).setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE); 

		backButton.setOnClickListener(this);
		
	}
	
	/**
	 * The stored language index is read from LockConfig.languageIndex. A value of 0 means no explicit
	 * choice, so the system locale picks the preselected row: a language ending in "zh" gives 1,
	 * anything else 2. A non-zero value is used as it is.
	 */
	private void showLanguageDialog(final Context context) 
	{
		
		final int lang = new LockConfig(context).languageIndex;
		int current;
	
		if(lang == 0){
			
			
			Locale locale = this.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			
			
			if(language.toLowerCase().endsWith("zh"))
			{
				 current = 1;
			}
			else
			{
				 current = 2;	
			}
		}
		else
		{
			current = lang;
			
		}
		
		SingleChoiceDialog dialog = new SingleChoiceDialog(
			context,
			context.getResources().getStringArray(R.array.languages_names),
			null, 
			current,
			getString(R.string.pref_def_switch_language)
		);
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
			public void onDismiss(DialogInterface dialog) 
			{
				int choice = ((SingleChoiceDialog)dialog).getResult();
				
				// Both choices store the language and apply it before
				// restarting, so the recreated screen starts with the new setting.
				LockPreferences appPrefs = new LockPreferences(context.getApplicationContext());
				
				switch (choice)
				{
				case 1:
					appPrefs.putString(R.string.pref_key_language_name, R.string.pref_val_language_chinese_traditional);
					appPrefs.apply();
					ApplicationEX.applyLanguage(getApplicationContext());
					
					restartAfterLanguageChange();
									
					break;
				case 2:

					appPrefs.putString(R.string.pref_key_language_name, R.string.pref_val_language_english);
					appPrefs.apply();
					ApplicationEX.applyLanguage(getApplicationContext());

					
					restartAfterLanguageChange();
						
					break;

				}
				
				
			}
			
		});
		dialog.show();
		
	}

	/**
	 * Recreates this screen after a language switch. The "langchanged" extra makes the new
	 * instance return to MainActivity2 on back.
	 */
	final void restartAfterLanguageChange()
	{

		
		try {
			// A 50 ms pause before restarting. An interrupt is only logged, and the restart still
			// goes ahead.
			Thread.sleep(50);
					} catch (Exception e) {
				
				e.printStackTrace();
			}
	 
		 	// The serviceBound guard keeps unbindService from running twice. Unbinding a
		 	// connection that is not bound throws IllegalArgumentException.
		 	if(serviceBound == true)
	        {
	        	unbindService(serviceConnection);
	    		if (lockService != null) {
	    			lockService = null;
	    		}
	    		serviceBound = false;
	        }
		 
				
		Intent intent=new Intent(this,SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("langchanged", true);
		startActivity(intent);

		
	}
	
	/**
	 * MainActivity2 receives the extra "changedlang" = 1. This key is not the same as the
	 * "langchanged" key this screen reads.
	 */
	private void goToMainAfterLanguageChange()
	{
		try {
			Thread.sleep(50);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		Intent startIntent= new Intent(getApplicationContext(), MainActivity2.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent.putExtra("changedlang", 1);

        startActivity(startIntent);
		
	}
	void setupPreferences()
	{
		prefs.registerOnSharedPreferenceChangeListener(this);


		delayScreenOffPref.setOnPreferenceChangeListener(this);
		delayPowerAppLockPref.setOnPreferenceChangeListener(this);
		lockTypePref.setOnPreferenceClickListener(this);
		hideDrawPathPref.setOnPreferenceChangeListener(this);
		delayStatusPref.setOnPreferenceChangeListener(this);
		changeLanguagePref.setOnPreferenceClickListener(this);
		setEmailPref.setOnPreferenceClickListener(this);
		findPreference(getString(R.string.pref_key_changelog)).setOnPreferenceClickListener(this);
				
		String recoveryCode = appPrefs.getString(R.string.pref_key_recovery_code);
		// The title is formatted only when a recovery code is stored; otherwise the title from the
		// XML stays.
		if(recoveryCode != null)
			recoveryCodePref.setTitle(String.format(getString(R.string.pref_tit_recovery_code) , recoveryCode));
		
		recoveryCodePref.setSummary(getString(R.string.pref_desc_recovery_code_summary));
		
	}
	
	/**
	 * Request 101 is the set-email screen. onActivityResult is delivered before onResume, so
	 * clearing needsRefresh here stops the SHOW_LOCKER broadcast on return from it.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		switch( requestCode ) 
		{
		case 101:
			needsRefresh = false;			
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed()
	{
		// Back always finishes this screen. After a language restart it first opens MainActivity2,
		// then unbinds the service.
		super.onBackPressed();
		
        if(languageChanged == true)
        {
        	
        	goToMainAfterLanguageChange();
 
        }

        if(serviceBound == true)
        {
        	unbindService(serviceConnection);
    		if (lockService != null) {
    			lockService = null;
    		}
    		serviceBound = false;
        }
        
        this.finish();
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case  R.id.customized_asUp:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle icicle) 
	{
		super.onCreate(icicle);
		setContentView(R.layout.customized_actionbar);
        setupTitleBar();
        
        RelativeLayout container = (RelativeLayout)findViewById(R.id.customized_container);
        container.setBackgroundColor(getResources().getColor(R.color.backgorund_third_level_color));
        
		LayoutInflater inflater = LayoutInflater.from(this);
		
		LinearLayout contentView = (LinearLayout)inflater.inflate(R.layout.null_layout, null);
		container.addView(contentView);
        
        
		// Set only when this screen was started by restartAfterLanguageChange.
		languageChanged = this.getIntent().getBooleanExtra("langchanged", false);
        
		// Binding completes asynchronously, so lockService stays null until onServiceConnected
		// runs.
		this.bindService( new Intent(getApplicationContext(), AppLockService.class), serviceConnection, Context.BIND_AUTO_CREATE );

		appPrefs = new LockPreferences( this );
			
		final PreferenceManager prefManager = getPreferenceManager();
		// The name and mode must be set before addPreferencesFromResource. Otherwise the
		// preference widgets read and write the default file instead of this one.
		prefManager.setSharedPreferencesName( "com.quasania.locker.prefs.default" );
		prefManager.setSharedPreferencesMode( Context.MODE_PRIVATE );
		addPreferencesFromResource( R.xml.prefs );
		
		prefs = getPreferenceManager().getSharedPreferences();
		prefsEditor = getPreferenceManager().getSharedPreferences().edit();
		
		
		lockTypePref = findPreference(getString(R.string.pref_key_lock_type));
		changeLanguagePref = findPreference(getString(R.string.pref_key_change_language));

		
		delayScreenOffPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_delay_screenoff));
		hideDrawPathPref =  (CheckBoxPreference)findPreference(getString(R.string.pref_key_hide_draw_path));
		delayStatusPref = (CheckBoxPreference)  findPreference(getString(R.string.pref_key_delay_status));

		
		delayPowerAppLockPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_delay_powerapplock));
		setEmailPref = findPreference(getString(R.string.pref_key_set_email));
		
		// While delay-screen-off is checked, delay-status is forced unchecked and disabled.
		// onPreferenceChange applies the same rule on every toggle.
		if(delayScreenOffPref.isChecked())
		{
			delayStatusPref.setLayoutResource(R.layout.customized_preference_disable_layout);
			delayStatusPref.setChecked(false);
			delayStatusPref.setEnabled(false);
		}
		else
		{
			delayStatusPref.setLayoutResource(R.layout.customized_preference_layout);
			delayStatusPref.setEnabled(true);
		}
		
		recoveryCodePref =  findPreference(getString(R.string.pref_key_recovery_code));
		setupPreferences();	

		needsRefresh = false;
		
	}
	
	
	
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{		
		super.onPause();
		// Any pause marks the screen, so returning to it broadcasts SHOW_LOCKER in onResume.
		needsRefresh = true;
	}

	/**
	 * Registered only on checkbox preferences, so newValue is always a Boolean. Returning true
	 * stores the new value even when the service call throws and is caught.
	 */
	@Override
	public boolean onPreferenceChange(final Preference preference, final Object newValue) 
	{
		
		final String prefKey = preference.getKey();
		final String delayScreenOffKey = getString(R.string.pref_key_delay_screenoff);
		final String delayAppLockKey = getString(R.string.pref_key_delay_powerapplock);		
		final String delayStatusKey = getString(R.string.pref_key_delay_status);
		final String hideDrawPathKey = getString(R.string.pref_key_hide_draw_path);
		final boolean value = (Boolean)newValue;
		
		try {
			
			if( prefKey.equals( delayScreenOffKey ))
			{
				
				lockService.setDelayScreenOff(value);
				
				// Turning screen-off on clears and disables delay-status. Turning it off enables
				// delay-status again but still leaves it unchecked.
				if(value == true){
					delayStatusPref.setChecked(false);				
					delayStatusPref.setLayoutResource(R.layout.customized_preference_disable_layout);
					delayStatusPref.setEnabled(false);
					
				}
				else{	
					delayStatusPref.setEnabled(true);
					delayStatusPref.setChecked(false);									
					delayStatusPref.setLayoutResource(R.layout.customized_preference_layout);
				}
			}
			else if( prefKey.equals( delayAppLockKey ))
			{
				lockService.setDelayPowerAppLock(value);
			}
			else if( prefKey.equals( delayStatusKey ))
			{
				lockService.setDelayStatus(value);
			}
			else if( prefKey.equals( hideDrawPathKey))
			{
				lockService.setHideDrawPath(value);
			}			
		}
		catch (Exception e) {
			
			e.printStackTrace();
			
		}
		return true;
		
	}

	/**
	 * switchLangKey is the language key. Returning false lets the default click handling run as
	 * well.
	 */
	@Override
	public boolean onPreferenceClick(final Preference preference) 
	{
		
		final String prefKey = preference.getKey();
		final String changelogKey = getString(R.string.pref_key_changelog);
		final String lockTypeKey = getString(R.string.pref_key_lock_type);
		final String switchLangKey = getString(R.string.pref_key_change_language);
		final String setEmailKey = getString(R.string.pref_key_set_email);
		
		if( prefKey.equals( changelogKey )) 
		{	
			new ChangeLogDialog(this).showChangeLog(true);
		}
		else if( prefKey.equals(lockTypeKey) )
		{
			showLockTypeDialog(this);
		}
		else if(prefKey.equals(switchLangKey))
		{
			
			showLanguageDialog(this);	
			
		}
		else if(prefKey.equals(setEmailKey))
		{
			
			Intent setEmailIntent = new Intent( this, SetSecurityEmailActivity.class );
			startActivityForResult(setEmailIntent, 101);
			
		}
		return false;
		
	}
	
	@Override	
	protected void onResume()
	{
		super.onResume();
		if (needsRefresh)
		{
			// Sent only after a pause that did not end with a result from request 101. The
			// broadcast carries this package name and type 3.
			final Intent intent = new Intent( "com.quasania.locker.custom.SHOW_LOCKER" );
			intent.putExtra("packagename", this.getPackageName());
			intent.putExtra("type", 3);
		    sendBroadcast( intent );

		}

		
	}
	
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
        // Fires for every key in the file, including values written by the checkbox toggles above.
        AppLockService.restartLockService(this);
	}

}

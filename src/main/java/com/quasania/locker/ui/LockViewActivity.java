/*
 * Shows a lock screen that either checks a stored numeric password or pattern before letting the
 * user into a target app or this app, or walks the user through entering and confirming a new one.
 * onCreate binds to AppLockService and returns early for the hide and package-changed actions;
 * otherwise init runs readIntent, bindViews and applyMode in that order, each using fields the one
 * before it set. A wrong entry posts message 11 to the handler, which shakes the info view and
 * clears the input. On success the unlock time is stored, the service is asked to unlock the
 * target, and the activity ends through shutdown.
 */
package com.quasania.locker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasania.locker.ApplicationEX;
import com.quasania.locker.AppLockServiceStub;
import com.quasania.locker.IAppLockService;
import com.quasania.locker.R;
import com.quasania.locker.camera.SelfieCapture;
import com.quasania.locker.lock.AppLockService;
import com.quasania.locker.lock.DisplayMode;
import com.quasania.locker.lock.LockConfig;
import com.quasania.locker.lock.LockService;
import com.quasania.locker.lock.PasswordListener;
import com.quasania.locker.lock.PasswordView;
import com.quasania.locker.lock.PatternListener;
import com.quasania.locker.lock.PatternView;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.util.LockUtils;

import java.util.Date;

public class LockViewActivity extends Activity implements View.OnClickListener, View.OnKeyListener {
	/**
	 * Set to true by openMainActivity; being static, it outlives this activity instance.
	 */
	public static boolean mainOpened;
	private static final String	serviceClassName	= LockService.class.getName();
	/**
	 * The action and extra names all start with LockService's class name, so intents built
	 * elsewhere must use these constants to match.
	 */
	public static final String	compareAction		= serviceClassName + ".action.compare";
	public static final String	createAction		= serviceClassName + ".action.create";
	private static final String	packageChangedAction = serviceClassName + ".action.notify_package_changed";
	public static final String	extraTargetPackage	= serviceClassName + ".extra.target_packagename";
	public static final String	extraTargetSwitch	= serviceClassName + ".extra.target_switchname";

	/**
	 * Both flags are reset to false on every onCreate; showUnlockToast decides whether unlockApp
	 * shows the unlocked toast.
	 */
	public static boolean lockDisabled = false;
	public static boolean showUnlockToast = false;
	private static final String	optionsExtra	= serviceClassName + ".extra.options";
	private static final String	hideAction		= serviceClassName + ".action.hide";
	private static final String	logTag			= LockService.class.getSimpleName();

	/**
	 * state starts at this value and shutdown puts it back.
	 */
	private static byte defaultState = 3;

	private ViewGroup lockContainer;
	private TextView titleText;

	private TextView footerText;
	PasswordView passwordView;
	PatternView patternView;
	private ImageView backgroundView;
	ImageView backgroundIconView;
	View headerView;
	private RelativeLayout numberTextLayout;

	private FrameLayout numberPadLayout;
	TextView passwordTextView;
	ImageView cleanButton;

	private RelativeLayout adContainer;
	private LinearLayout adLayout;
	private com.facebook.ads.NativeAd adBanner;

	private Intent intent;
	String action;
	private String targetPackage;
	private Button leftButton;
	private Button rightButton;

	LockConfig lockSettings;
	private RelativeLayout menuActionLayout;
	private LinearLayout menuSwitchLayout;
	private TextView dontLockText;
	private RelativeLayout menuContainer;
	private TextView showPicsText;
	/**
	 * Hold the first entry of the create flow until savePassword or savePattern compares the
	 * second entry against it; showFirstStep clears them.
	 */
	private String firstPassword;
	private String firstPattern;
	/**
	 * mode and step are set together: showFirstStep sets CANCEL and CONTINUE, showConfirmStep sets
	 * BACK and CONFIRM, and onClick reads them to pick what the footer buttons do.
	 */
	private ExitOption mode;
	private ConfirmOption step;
	LinearLayout appInfoLayout;
	private String appLabel;

	private Drawable appIconDrawable;
	Bitmap	iconBitmap;
	long timestamp;
	private LinearLayout footerButtons;
	private LinearLayout bootViewLayout;
	private TextView forgotPasswordText;


	private LinearLayout footerLinkLayout;
	private TextView footerLinkText;
	private ImageView appIcon;
	private TextView appTitleText;
	private PasswordListener	passwordListener;
	private PatternListener		patternListener;

	public LockPreferences prefs;

	private ApplicationEX app;

	private byte state = defaultState;

	/**
	 * Built with no looper argument, so it runs on the thread that creates the activity; the
	 * worker threads in checkPassword and checkPattern post to it so the shake runs on the UI
	 * thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			View view = (View) message.obj;
			switch (message.what) {
				// What 11 carries the view to shake in obj; a visible view is animated at once.
				case 11:
					if (view.getVisibility() == View.VISIBLE) {
						animateView(view);
						break;
					}
					View headAppInfo = headerView.findViewById(R.id.headappinfo);
					if (headAppInfo.getVisibility() == View.VISIBLE) {
						animateView(headAppInfo);
					}
					break;

				// What 21 shows iconBitmap in the background icon view, unless the bitmap has been
				// recycled.
				case 21:
					if (!iconBitmap.isRecycled()) {
						backgroundIconView.setImageBitmap(iconBitmap);
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * The order matters: readIntent sets action, targetPackage and lockSettings, bindViews builds
	 * the listeners and finds the views, and applyMode needs all of them.
	 */
	private void init() {
		readIntent();

		bindViews();


		applyMode();


	}


	void showToast(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An installed package is started through its launch intent; FLAG_ACTIVITY_NEW_TASK is needed
	 * because the context may not be an activity. A null launch intent throws inside the try and
	 * is swallowed, so nothing opens.
	 */
	public static void openPackage(Context context, String packageName, String referrer) {
		if (!TextUtils.isEmpty(packageName)) {
			if (isPackageInstalled(context, packageName)) {
				try {
					PackageManager manager = context.getPackageManager();
					Intent intent = manager.getLaunchIntentForPackage(packageName);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				} catch (Exception ex) {

				}

			} else {


				// For a package that is not installed, its store page is opened with the market
				// scheme, with the referrer appended to the query.
				try {
					String url = "market://details?id=" + packageName + "&referrer=channel%3Dpower_flashlight%26sub_ch%3D"
							+ referrer;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					// Check play store
					if (isPackageInstalled(context, "com.android.vending")) {
						intent.setPackage("com.android.vending");
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {

					// With no handler for the market scheme, the same page opens as a web URL
					// instead.
					String url = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=channel%3Dpower_flashlight%26sub_ch%3D"
							+ referrer;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		}
	}


	/**
	 * Loads the horizontal shake animation and, when it ends, resets the input for a retry: a
	 * pattern is marked wrong and cleared after 600 ms, while a password gets its normal color
	 * back, is emptied and the clean button is hidden.
	 */
	private void animateView(View view) {

		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.trans_hori);
		anim.setAnimationListener(new AnimationListenerAdapter() {

			@Override
			public void onAnimationEnd(Animation animation) {
				anim.reset();
				if (lockSettings.lockMode == 2) {
					patternView.setDisplayMode(DisplayMode.Wrong);
					patternView.clearPatternDelayed(600L);

				} else {
					passwordTextView.setTextColor(getResources().getColor(R.color.text_first_level_color));
					passwordView.clearPassword();
					cleanButton.setVisibility(ImageView.GONE);
					truncatePassword();
				}
			}
		});
		view.startAnimation(anim);

	}


	void setPasswordText(String text) {
		passwordTextView.setText(text);

	}


	@Override
	public void onBackPressed() {
		// Back is ignored while the lock screen is shown
	}

	/**
	 * By operator precedence this reads (!force && compare action) || go-home preference. A forced
	 * exit goes to the home screen only when the preference is on, while an unforced exit during
	 * the compare action always does; exit then runs either way.
	 */
	private void exitToHome(boolean force) {
		if (!force && compareAction.equals(action) || new LockPreferences(this).isGoHomeEnabled()) {
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
		}
		exit();
	}

	/**
	 * getPackageInfo throws when the package is absent; the exception is caught and logged,
	 * packageInfo stays null, and the result is false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * A match opens the main activity and then unlocks. A mismatch counts as an error only when
	 * forced or once the entry is as long as the stored password: with "1234" stored, "12"
	 * unforced does nothing, while "1235" turns the text red and posts message 11 to shake
	 * appInfoLayout.
	 */
	final void checkPassword(boolean force) {
		String password = passwordView.getPassword();
		if (password.equals(lockSettings.password)) {
			openMainActivity();
			unlockApp();
		} else if (force || password.length() >= lockSettings.password.length()) {
			passwordTextView.setTextColor(getResources().getColor(R.color.patch_err));
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message m = new Message();
					m.what = 11;
					m.obj = appInfoLayout;
					LockViewActivity.this.handler.sendMessage(m);
				}
			}).start();
		}
	}

	/**
	 * Fills targetPackage, action and lockSettings from the intent saved in onCreate; an empty
	 * target extra falls back to this app's own package.
	 */
	private boolean readIntent() {
		if (intent == null) {
			return false;
		}
		targetPackage = TextUtils.isEmpty(targetPackageName) ? getPackageName() : targetPackageName;
		action = intent.getAction();
		if (action == null) {
			Log.w(logTag, "Finishing: No action specified");
			return false;
		}
		LockConfig storedSettings = new LockConfig(this);
		if (intent.hasExtra(optionsExtra)) {
			lockSettings = (LockConfig) intent.getSerializableExtra(optionsExtra);
		} else {
			lockSettings = storedSettings;
		}
		if (lockSettings == null) {
			lockSettings = storedSettings;
		}
		// The password and pattern always come from stored settings, even when an options object
		// was passed in the intent, so the values compared are the saved ones.
		lockSettings.password = storedSettings.password;
		lockSettings.pattern = storedSettings.pattern;
		// When setting a new pattern, stealth is turned off so the user can see the lines being
		// drawn.
		if (createAction.equals(action)) {
			lockSettings.patternStealth = false;
		}
		return true;
	}

	/**
	 * Looks up the layout views and registers this activity as their click handler.
	 * updateRateState reads prefs, so onCreate must set prefs before init calls this.
	 */
	private void bindViews() {
		setTheme(R.style.LockActivityTheme);
		backgroundView = (ImageView) findViewById(R.id.lock_iv_background);
		backgroundIconView = (ImageView) findViewById(R.id.lock_iv_background_icon);
		titleText = (TextView) findViewById(R.id.lock_tv_title);
		footerText = (TextView) findViewById(R.id.lock_tv_footer);
		appIcon = (ImageView) findViewById(R.id.lock_iv_app_icon);
		lockContainer = (ViewGroup) findViewById(R.id.lock_lockview);
		appTitleText = (TextView) findViewById(R.id.lock_iv_app_title);
		menuActionLayout = (RelativeLayout) findViewById(R.id.menu_action_layout);
		menuContainer = (RelativeLayout) findViewById(R.id.locker_menu_container);
		menuSwitchLayout = (LinearLayout) findViewById(R.id.locker_menu_switch_layout);
		dontLockText = (TextView) findViewById(R.id.menu_dont_lock);
		showPicsText = (TextView) findViewById(R.id.menu_show_pics);
		appInfoLayout = (LinearLayout) findViewById(R.id.lock_app_info_layout);
		forgotPasswordText = (TextView) findViewById(R.id.menu_forgot_pwd);
		footerButtons = (LinearLayout) findViewById(R.id.lock_footer_buttons);
		leftButton = (Button) findViewById(R.id.lock_footer_b_left);
		rightButton = (Button) findViewById(R.id.lock_footer_b_right);
		bootViewLayout = (LinearLayout) findViewById(R.id.mbootview);
		footerLinkLayout = (LinearLayout) findViewById(R.id.locker_footer_link_ly);
		footerLinkText = (TextView) findViewById(R.id.locker_footer_link);
		footerLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		menuSwitchLayout.setOnClickListener(this);
		dontLockText.setOnClickListener(this);
		showPicsText.setOnClickListener(this);
		menuContainer.setOnClickListener(this);
		footerLinkText.setOnClickListener(this);
		forgotPasswordText.setOnClickListener(this);
		updateRateState();
		passwordListener = new PasswordLockListener(this);
		patternListener = new PatternLockListener(this);
		// When the lock guards this app itself, the per-app menu is hidden.
		if (targetPackage == null || targetPackage.equals(getPackageName())) {
			menuActionLayout.setVisibility(View.GONE);
			menuContainer.setVisibility(View.GONE);
		}
		// The ad unit layout is inflated and added here, and filled later in applyMode when an ad
		// exists.
		adContainer = (RelativeLayout) findViewById(R.id.lock_ad_container);
		adLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ad_unit, null);
		adContainer.addView(adLayout);
	}

	/**
	 * Footer buttons act only in the create flow. Right moves from the first step to confirmation,
	 * or saves. Left goes back from confirmation; from the first step it exits in password mode or
	 * with an empty pattern, and restarts the first step when a pattern is already drawn.
	 */
	@Override
	public void onClick(View view) {


		switch (view.getId()) {

			case R.id.lock_footer_b_right:
				if (createAction.equals(action)) {
					if (step == ConfirmOption.CONTINUE)
						showConfirmStep();

					else
						confirmChange();
				}
				break;

			case R.id.lock_footer_b_left:
				if (createAction.equals(action)) {

					if (mode == ExitOption.BACK) {
						showFirstStep();
						return;
					}

					if (passwordView != null || (!(patternView == null) &&
							(patternView.getPatternString() == null || patternView.getPatternString().equals("")))) {

						saveTimeAndExit(false);

					} else {
						showFirstStep();
					}
				}
				break;

			// Toggles the per-app menu and labels the don't-lock entry with the target's label
			// loaded in applyMode.
			case R.id.locker_menu_switch_layout:
				dontLockText.setText(
						getResources().getString(R.string.locker_menu_dont_lock) + appLabel);

				menuContainer.setVisibility(menuContainer.getVisibility() == View.VISIBLE ?
						View.GONE : View.VISIBLE);
				break;

			// Opens the linked package, or its store page, and then closes the lock screen.
			case R.id.locker_footer_link:

				openPackage(this, "com.lionmobi.powerclean", "powerlock");
				shutdown();
				break;

			// The clean button empties the typed password, then truncatePassword refreshes the
			// shown text.
			case R.id.clean_btn:

				cleanButton.setVisibility(ImageView.GONE);
				passwordView.clearPassword();
				truncatePassword();
				break;

		}

	}

	/**
	 * Records the current time under the delay key before leaving. With goToMainAct, it also opens
	 * MainActivity2 with a fade and restarts the lock service; either way it ends with a forced
	 * exitToHome.
	 */
	private void saveTimeAndExit(boolean goToMainAct) {
		long time = System.currentTimeMillis();
		LockPreferences prefs = new LockPreferences(this);
		prefs.put(R.string.pref_key_delay_powerapplock_curtime, Long.valueOf(time));
		prefs.commit();

		if (goToMainAct) {
			this.startActivity(new Intent(this, MainActivity2.class));
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			AppLockService.forceRestartLockService(this);
		}

		exitToHome(true);
	}

	/**
	 * Builds the input view first, because showFirstStep uses the password or pattern view created
	 * here. A lockMode other than 1 or 2 builds neither.
	 */
	private void applyMode() {
		switch (lockSettings.lockMode) {

			case 1:
				showNumberPad();
				break;

			case 2:
				showPatternView();
				break;

			default:
				break;
		}

		// The compare flow shows the target app's icon and label in place of the title, and hides
		// the create-flow footer buttons.
		if (compareAction.equals(action)) {
			appIcon.setVisibility(View.VISIBLE);
			footerButtons.setVisibility(View.GONE);

			if (lockSettings.lockMode == 1)
				bootViewLayout.setVisibility(View.VISIBLE);

			titleText.setVisibility(View.GONE);
			appTitleText.setVisibility(View.VISIBLE);
			ApplicationInfo appInfo = LockUtils.getApplicationInfo(targetPackage, this);
			if (appInfo != null) {
				appLabel = appInfo.loadLabel(getPackageManager()).toString();
				appIconDrawable = appInfo.loadIcon(getPackageManager());
				LockUtils.setBackground(appIcon, appIconDrawable);
				appTitleText.setText(appLabel);
			}

			footerLinkLayout.setVisibility(View.VISIBLE);

		} else if (createAction.equals(action)) {

			appIcon.setVisibility(View.GONE);
			appTitleText.setVisibility(View.GONE);


			footerButtons.setVisibility(View.VISIBLE);
			bootViewLayout.setVisibility(View.GONE);
			showFirstStep();
		}

		// adBanner is set only in onCreate when app lock is on, so this shows an ad only while
		// guarding another app.
		if (adBanner != null) {
			LockUtils.showAd(adLayout, adBanner);
		}


		backgroundView.setBackgroundColor(getResources().getColor(R.color.purple_blue_bkgr_30per));
	}

	/**
	 * Clears the container and sets passwordView to null, so later null checks such as the
	 * left-button branch in onClick can tell pattern mode apart. The pattern view is then set from
	 * lockSettings: color, size, stealth and whether errors are hidden.
	 */
	private boolean showPatternView() {

		lockContainer.removeAllViews();


		passwordView = null;
		LayoutInflater.from(this).inflate(R.layout.view_lock_pattern, lockContainer, true);
		patternView = (PatternView) lockContainer.findViewById(R.id.patternView);

		patternView.setOnPatternListener(patternListener);
		patternView.setSelectedBitmap(lockSettings.patternColor);
		Drawable d = getResources().getDrawable(R.drawable.passwordview_button_background);
		LockUtils.setBackground(patternView, d);


		patternView.setSize(lockSettings.patternSize);
		patternView.setTactileFeedbackEnabled(false);
		patternView.setInStealthMode(lockSettings.patternStealth);
		patternView.setInErrorStealthMode(lockSettings.patternHideError);
		patternView.enableInput();
		patternView.setVisibility(View.VISIBLE);

		// Keeps lockMode in step with the view just built, since later branches test this
		// value.
		lockSettings.lockMode = 2;

		return true;
	}

	private void exit() {
		shutdown();
	}

	/**
	 * Resets state, destroys any ad, and asks the application to refresh its ad only when app lock
	 * was on, before finishing.
	 */
	private void shutdown() {
		if (state != defaultState) {
			state = defaultState;
		}


		if (adBanner != null)
			adBanner.destroy();
		if (app != null && appLockEnabled) {

			app.refreshAd();
		}

		finish();
	}

	/**
	 * enableNext and disableNext change the enabled flag and the text color of the right button
	 * together.
	 */
	final void enableNext() {
		rightButton.setEnabled(true);
		rightButton.setTextColor(getResources().getColor(R.color.text_first_level_color));
	}

	final void disableNext() {
		rightButton.setTextColor(getResources().getColor(R.color.diable_text_color));
		rightButton.setEnabled(false);
	}

	/**
	 * Starts MainActivity2, finishes this screen, applies a fade, and sets the static mainOpened
	 * flag.
	 */
	private void openMainActivity() {
		startActivity(new Intent(this, MainActivity2.class));
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		mainOpened = true;
	}

	/**
	 * Runs after a correct entry, once openMainActivity has already run.
	 */
	private void unlockApp() {
		// no target package
		if (targetPackage == null || targetPackage.equals(getPackageName())) {
			long time = System.currentTimeMillis();
			LockPreferences prefs = new LockPreferences(this);
			prefs.put(R.string.pref_key_delay_powerapplock_curtime, Long.valueOf(time));
			prefs.commit();

			Context context = getBaseContext();
			if (!AppLockService.isServiceRunning(context)) {
				boolean shouldStart;
				try {
					shouldStart = prefs.getBoolean(R.string.pref_key_lock_switch, R.bool.pref_def_lock_switch);
				} catch (Exception ignored) {
					shouldStart = true;
				}
				if (shouldStart)
					AppLockService.startScheduling(context.getApplicationContext());
			}


			Intent mIntent = new Intent("com.quasania.locker.intent.action.service_showrate");
			mIntent.addCategory("com.quasania.locker.intent.category.service_start_stop_event");
			sendBroadcast(mIntent);


			exitToHome(true);
		} else {
			// For another app, asks the bound service to unlock it; lockManager is null until the
			// service connects, and that failure is caught and only logged.
			try {
				lockManager.unlockApp(targetPackage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (showUnlockToast) {
				Toast.makeText(this,
						getString(R.string.apps_toast_unlocked_single, SelfieCapture.getAppLabel(this, targetPackage)),
						Toast.LENGTH_LONG).show();
			}
			exitToHome(true);
		}
	}

	/**
	 * A matching pattern unlocks. With errors hidden, a wrong pattern only shows a toast and
	 * clears, with no shake; otherwise message 11 is posted from a worker thread to shake
	 * appInfoLayout.
	 */
	final void checkPattern() {
		if (patternView.getPatternString().equals(lockSettings.pattern)) {
			openMainActivity();
			unlockApp();

		} else if (lockSettings.patternHideError) {
			Toast.makeText(this, R.string.locker_invalid_pattern, Toast.LENGTH_SHORT).show();
			patternView.clearPattern();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message m = new Message();
					m.what = 11;
					m.obj = appInfoLayout;
					LockViewActivity.this.handler.sendMessage(m);
				}
			}).start();
		}
	}

	/**
	 * Caps the entry at six characters, so "1234567" becomes "123456", then mirrors the result
	 * into the text view.
	 */
	final void truncatePassword() {
		String password = passwordView.getPassword();
		if (password.length() >= 6) {
			password = password.substring(0, 6);
			passwordView.setPassword(password);
		}
		setPasswordText(passwordView.getPassword());
	}



	/**
	 * Resets the input and clears the saved first entry, then sets the first-step texts. Continue
	 * starts disabled, so something outside this class has to call enableNext before the user can
	 * go on.
	 */
	private void showFirstStep() {
		titleText.setVisibility(View.VISIBLE);
		footerText.setVisibility(View.VISIBLE);
		backgroundView.setBackgroundColor(getResources().getColor(R.color.purple_blue_bkgr_30per));
		if (lockSettings.lockMode == 2) {
			patternView.setInStealthMode(false);
			patternView.clearPatternDelayed(600L);
			titleText.setText(R.string.pattern_first_tit);
			footerText.setText(R.string.pattern_first_text);
			firstPattern = null;
		} else {
			passwordView.clearPassword();
			truncatePassword();
			titleText.setText(R.string.password_change_tit);
			footerText.setText(R.string.password_change_head);
			firstPassword = null;
		}
		leftButton.setText(R.string.cancel);
		rightButton.setText(R.string.button_continue);
		rightButton.setTextColor(getResources().getColor(R.color.diable_text_color));
		rightButton.setEnabled(false);
		mode = ExitOption.CANCEL;
		step = ConfirmOption.CONTINUE;
	}

	/**
	 * Saves the current entry as the first value, then clears the input for the second one. An
	 * empty pattern returns after the titles have already changed, leaving mode and step
	 * unchanged; an empty password shows a toast and returns.
	 */
	private void showConfirmStep() {
		titleText.setVisibility(View.VISIBLE);
		footerText.setVisibility(View.VISIBLE);

		if (lockSettings.lockMode == 2) {
			titleText.setText(R.string.pattern_second_tit);
			footerText.setText(R.string.pattern_second_text);
			firstPattern = patternView.getPatternString();
			if (firstPattern.length() == 0) {
				return;
			}

			patternView.clearPattern();

		} else {
			firstPassword = passwordView.getPassword();
			if (firstPassword.length() == 0) {
				Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			passwordView.setPassword("");
			truncatePassword();
			footerText.setText(R.string.password_change_confirm);
			cleanButton.setVisibility(ImageView.GONE);
		}
		leftButton.setText(R.string.button_back);
		rightButton.setText(R.string.button_confirm);
		rightButton.setTextColor(getResources().getColor(R.color.diable_text_color));
		rightButton.setEnabled(false);
		mode = ExitOption.BACK;
		step = ConfirmOption.CONFIRM;
	}

	/**
	 * Runs on Confirm and picks the save routine by the active lock mode.
	 */
	private void confirmChange() {
		if (lockSettings.lockMode == 2) {
			savePattern();
		} else {
			savePassword();
		}


	}

	/**
	 * On a mismatch, shows a toast and restarts the first step. On a match, stores the password
	 * and lock type and tells the service the new mode; a failure from the service is only logged,
	 * and the preferences are still committed before saveTimeAndExit opens the main screen.
	 */
	private void savePassword() {
		String password = passwordView.getPassword();
		boolean match = password.equals(firstPassword);
		if (!match) {
			Toast.makeText(this, R.string.password_change_not_match, Toast.LENGTH_SHORT).show();
			showFirstStep();
		} else {
			LockPreferences prefs = new LockPreferences(this);
			prefs.put(R.string.pref_key_password, password);
			prefs.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password);

			try {
				lockManager.setLockMode(R.string.pref_val_lock_type_password);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			prefs.commit();
			Toast.makeText(this, R.string.password_first_set_saved, Toast.LENGTH_SHORT).show();

			saveTimeAndExit(true);
		}
	}

	/**
	 * Same flow as savePassword, but it also saves the pattern size as a string, and on a mismatch
	 * marks the pattern view as wrong before restarting the first step.
	 */
	private void savePattern() {
		String pattern = patternView.getPatternString();
		boolean match = pattern.equals(firstPattern);
		if (!match) {
			Toast.makeText(this, R.string.pattern_change_not_match, Toast.LENGTH_SHORT).show();
			patternView.setDisplayMode(DisplayMode.Wrong);
			showFirstStep();

		} else {
			LockPreferences prefs = new LockPreferences(this);
			prefs.put(R.string.pref_key_pattern, pattern);
			prefs.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern);

			try {
				lockManager.setLockMode(R.string.pref_val_lock_type_pattern);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			prefs.put(R.string.pref_key_pattern_size, String.valueOf(this.lockSettings.patternSize));
			prefs.commit();

			Toast.makeText(this, R.string.pattern_first_set_saved, Toast.LENGTH_SHORT).show();

			saveTimeAndExit(true);
		}
	}


	/**
	 * Times are in seconds. On first launch with a negative show count, the hint time is set two
	 * days ahead, for example 1,000,000 becomes 1,172,800. The hint flag is set once fewer than
	 * three hints have been shown and that time has passed.
	 */
	private void updateRateState() {
		long time = (new Date().getTime()) / 1000;


		// first launch: schedule the rate hint two days ahead
		if (prefs.getRateShowCount() < 0 && firstLaunch) {

			prefs.setRateShowTime(time + 3600L * 24 * 2);
			firstLaunch = false;
		}
		long lastShowTime = prefs.getRateShowTime();
		if (prefs.getRateShowCount() < 3 && !showRateHint && time - lastShowTime > 0) {
			showRateHint = true;
		}
	}

	/**
	 * Disables and drops any pattern view, then inflates the text row and the number pad into the
	 * container. The OK key is hidden in the create flow, where the footer buttons drive the
	 * steps, and shown in the compare flow.
	 */
	private boolean showNumberPad() {
		lockContainer.removeAllViews();
		if (patternView != null) {
			patternView.disableInput();

		}
		patternView = null;
		LayoutInflater in = LayoutInflater.from(this);
		numberTextLayout = (RelativeLayout) in.inflate(R.layout.view_lock_number_textview, null);
		passwordTextView = (TextView) numberTextLayout.findViewById(R.id.passwordTextView);
		cleanButton = (ImageView) numberTextLayout.findViewById(R.id.clean_btn);
		cleanButton.setOnClickListener(this);


		lockContainer.addView(numberTextLayout);
		numberPadLayout = (FrameLayout) in.inflate(R.layout.view_lock_number, null);
		passwordView = (PasswordView) numberPadLayout.findViewById(R.id.passwordView);
		lockContainer.addView(numberPadLayout);

		passwordView.setListener(passwordListener);
		if (createAction.equals(action)) {
			passwordView.setOkButtonVisibility(PasswordView.INVISIBLE);
		} else {
			passwordView.setOkButtonVisibility(PasswordView.VISIBLE);
		}
		passwordView.setTactileFeedbackEnabled(false);
		passwordView.setSwitchButtons(this.lockSettings.switchButtons);
		passwordView.setVisibility(View.VISIBLE);

		lockSettings.lockMode = 1;
		return true;
	}

	/**
	 * Binds to AppLockService before anything else. The hide action and the package-changed action
	 * both return before init; the package-changed action stays open only when the extra names
	 * this app's own package.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent bindIntent = new Intent(this, AppLockService.class);
		serviceBound = bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.layout_alias_locker);

		Intent actionIntent = getIntent();
		prefs = new LockPreferences(this);

		lockDisabled = false;
		showUnlockToast = false;


		targetPackageName = actionIntent.getStringExtra(extraTargetPackage);
		String intentAction = actionIntent.getAction();
		if (hideAction.equals(intentAction)) {
			exitToHome(true);
			return;
		}
		if (packageChangedAction.equals(intentAction)) {
			String packageName = actionIntent.getStringExtra(extraTargetPackage);
			if (packageName == null || !getPackageName().equals(packageName)) {
				exitToHome(true);
			}
			return;
		}

		// The intent is saved only now, so readIntent sees it only on the normal path.
		this.intent = actionIntent;
		// App lock counts as off when the target is empty or this app itself; an ad is then never
		// fetched, and a fetched ad is started only with a network connection.
		if(targetPackageName == null || targetPackageName.isEmpty() || targetPackageName.equals(getPackageName())) {
			appLockEnabled = false;
		}
		// init ads if app lock open
		app = ApplicationEX.getInstance();
		if (app != null) {
			if (appLockEnabled)
				adBanner = this.app.getAd();
			if(adBanner != null && LockUtils.isNetworkAvailable(this))
				adBanner.start();
		}

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// serviceBound is true once bindService succeeded, connected or not.
		if (serviceBound) {
			// Unbinding also drops the binder proxy, so no later call reaches a stale service.
			unbindService(connection);
			if (lockManager != null) {
				lockManager = null;
			}
			serviceBound = false;
		}

	}

	/**
	 * Starts true and is cleared in onCreate when there is no other target app; shutdown and
	 * onCreate read it for ads.
	 */
	public boolean appLockEnabled = true;
	private String targetPackageName = "";
	private boolean showRateHint = false;
	private boolean firstLaunch = true;

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		return false;
	}

	/**
	 * Null until onServiceConnected runs and again after a disconnect; each call through it is
	 * wrapped in a try block.
	 */
	IAppLockService	lockManager;

	boolean			serviceBound;
	/**
	 * On connect, stores the binder proxy and marks the activity as bound; on disconnect, drops
	 * only the proxy.
	 */
	private final ServiceConnection	connection	= new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			lockManager = AppLockServiceStub.asInterface(binder);
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			lockManager = null;
		}

	};
}

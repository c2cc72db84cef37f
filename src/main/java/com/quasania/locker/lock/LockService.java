package com.quasania.locker.lock;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.quasania.locker.AppLockServiceStub;
import com.quasania.locker.ApplicationEX;
import com.quasania.locker.IAppLockService;
import com.quasania.locker.R;
import com.quasania.locker.camera.RecentSelfiesStore;
import com.quasania.locker.camera.SelfieCapture;
import com.quasania.locker.camera.SelfieTimeLineActivity;
import com.quasania.locker.receivers.NetworkStateReceiver;
import com.quasania.locker.ui.AnimationListenerAdapter;
import com.quasania.locker.ui.ConfirmEmailActivity;
import com.quasania.locker.ui.LockViewActivity;
import com.quasania.locker.util.LockUtils;

/**
 * The lock screen of other apps (compare) and of the Wi-Fi and Bluetooth switches (lock), shown as
 * an overlay window laid out like LockViewActivity, with the number pad or the pattern by lock
 * type. hide closes it, and recovery starts a new lock of the current type.
 */
public class LockService extends Service implements View.OnClickListener, View.OnKeyListener {

	private static final String	serviceClassName	= LockService.class.getName();
	public static final String	ACTION_COMPARE		= serviceClassName + ".action.compare";
	public static final String	ACTION_CREATE		= serviceClassName + ".action.create";
	public static final String	ACTION_LOCK			= serviceClassName + ".action.lock";
	public static final String	ACTION_RECOVERY		= serviceClassName + ".action.recovery";
	private static final String	ACTION_HIDE			= serviceClassName + ".action.hide";
	private static final String	EXTRA_TARGET_PACKAGE	= serviceClassName + ".extra.target_packagename";
	public static final String	EXTRA_SWITCH_NAME	= serviceClassName + ".extra.target_switchname";
	private static final String	EXTRA_OPTIONS		= serviceClassName + ".extra.options";

	/**
	 * Set while there are recent selfies not yet seen.
	 */
	private static boolean selfieEnabled;
	/**
	 * Wrong entries since ResentService last reset it.
	 */
	static int unlockCount;
	private static boolean wifiLockActive;
	private static boolean bluetoothLockActive;

	// used by LockPasswordListener and LockPatternListener
	long lastActionTime;
	String action;
	PatternStep rightAction;
	PasswordView passwordView;
	PatternView patternView;
	TextView passwordText;
	ImageView cleanButton;

	private LockConfig lockSettings;
	private String targetPackage;
	private String switchName;
	private String appLabel;
	private WindowManager windowManager;
	private View rootView;
	private ViewGroup lockContainer;
	private View appInfoLayout;
	private View menuContainer;
	private TextView dontLockText;
	private Button rightButton;
	private PasswordListener passwordListener;
	private PatternListener patternListener;
	/**
	 * Set while another app's overlay is shown, as LockViewActivity's: a wrong entry takes a
	 * selfie, and the cached ad, if any, is shown and used up on close.
	 */
	private boolean appLockEnabled;
	private NativeAd ad;

	IAppLockService lockManager;
	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			lockManager = AppLockServiceStub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			lockManager = null;
		}
	};

	/**
	 * Asks for the password or pattern of packageName.
	 */
	public static Intent createIntent(Context context, String packageName) {
		Intent intent = new Intent(context, LockService.class);
		intent.setAction(ACTION_COMPARE);
		intent.putExtra(EXTRA_TARGET_PACKAGE, packageName);
		return intent;
	}

	/**
	 * Closes the lock overlay; its app stays locked.
	 */
	public static void lockAll(Context context) {
		Intent intent = new Intent(context, LockService.class);
		intent.setAction(ACTION_HIDE);
		context.startService(intent);
	}

	/**
	 * Opens LockViewActivity to create a new lock of the given type (1 password, 2 pattern).
	 */
	public static void startCreateLock(Context context, int type) {
		LockConfig config = new LockConfig(context);
		config.lockMode = type;
		Intent intent = new Intent(context, LockViewActivity.class);
		intent.setAction(LockViewActivity.createAction);
		intent.putExtra(EXTRA_OPTIONS, config);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void setSelfieEnabled(boolean enabled) {
		selfieEnabled = enabled;
	}

	public static boolean getSelfieEnabled() {
		return selfieEnabled;
	}

	public static void setUnlockCount(int count) {
		unlockCount = count;
	}

	public static void setWifiLockActive(boolean active) {
		wifiLockActive = active;
	}

	public static boolean isWifiLockActive() {
		return wifiLockActive;
	}

	public static void setBluetoothLockActive(boolean active) {
		bluetoothLockActive = active;
	}

	public static boolean isBluetoothLockActive() {
		return bluetoothLockActive;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		bindService(new Intent(this, AppLockService.class), connection, Context.BIND_AUTO_CREATE);
		passwordListener = new LockPasswordListener(this);
		patternListener = new LockPatternListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		removeOverlay();
		unbindService(connection);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String intentAction = intent.getAction();
		if (ACTION_COMPARE.equals(intentAction) || ACTION_LOCK.equals(intentAction)) {
			removeOverlay();
			// A switch is unlocked by the same comparison as an app; the listeners check in
			// compare mode only.
			action = ACTION_COMPARE;
			targetPackage = intent.getStringExtra(EXTRA_TARGET_PACKAGE);
			switchName = ACTION_LOCK.equals(intentAction) ? intent.getStringExtra(EXTRA_SWITCH_NAME) : null;
			showOverlay();
		} else {
			// hide, or recovery, which opens the lock creation in place of the overlay
			if (ACTION_RECOVERY.equals(intentAction)) {
				startCreateLock(this, new LockConfig(this).lockMode);
			}
			close();
		}
		return START_NOT_STICKY;
	}

	private void showOverlay() {
		lockSettings = new LockConfig(this);
		rootView = LayoutInflater.from(this).inflate(R.layout.layout_alias_locker, null);
		rootView.setOnKeyListener(this);
		lockContainer = (ViewGroup) rootView.findViewById(R.id.lock_lockview);
		appInfoLayout = rootView.findViewById(R.id.lock_app_info_layout);
		menuContainer = rootView.findViewById(R.id.locker_menu_container);
		dontLockText = (TextView) rootView.findViewById(R.id.menu_dont_lock);
		rightButton = (Button) rootView.findViewById(R.id.lock_footer_b_right);
		ImageView appIcon = (ImageView) rootView.findViewById(R.id.lock_iv_app_icon);
		TextView appTitleText = (TextView) rootView.findViewById(R.id.lock_iv_app_title);
		rootView.findViewById(R.id.lock_tv_title).setVisibility(View.GONE);
		rootView.findViewById(R.id.lock_footer_buttons).setVisibility(View.GONE);
		rootView.findViewById(R.id.lock_iv_background).setBackgroundColor(
				getResources().getColor(R.color.purple_blue_bkgr_30per));
		rootView.findViewById(R.id.locker_menu_switch_layout).setOnClickListener(this);
		rootView.findViewById(R.id.menu_show_pics).setOnClickListener(this);
		rootView.findViewById(R.id.menu_forgot_pwd).setOnClickListener(this);
		dontLockText.setOnClickListener(this);
		// A switch, or this app itself, has no app to leave unlocked, and takes no ad.
		if (TextUtils.isEmpty(targetPackage) || targetPackage.equals(getPackageName())) {
			rootView.findViewById(R.id.menu_action_layout).setVisibility(View.GONE);
			menuContainer.setVisibility(View.GONE);
			appLockEnabled = false;
		} else {
			appLockEnabled = true;
			ad = ApplicationEX.getInstance().getAd();
			if (ad != null) {
				if (LockUtils.isNetworkAvailable(this)) {
					ad.start();
				}
				LockUtils.showAd(LayoutInflater.from(this).inflate(R.layout.ad_unit,
						(ViewGroup) rootView.findViewById(R.id.lock_ad_container)), ad);
			}
		}

		appTitleText.setVisibility(View.VISIBLE);
		if (switchName != null) {
			appIcon.setVisibility(View.GONE);
			appTitleText.setText(getString(R.string.switchname_wifi).equals(switchName) ?
					R.string.switchname_wifi_title : R.string.switchname_bluetooth_title);
		} else {
			appIcon.setVisibility(View.VISIBLE);
			ApplicationInfo appInfo = LockUtils.getApplicationInfo(targetPackage, this);
			if (appInfo != null) {
				appLabel = appInfo.loadLabel(getPackageManager()).toString();
				LockUtils.setBackground(appIcon, appInfo.loadIcon(getPackageManager()));
				appTitleText.setText(appLabel);
			}
		}

		if (lockSettings.lockMode == 1) {
			showNumberPad();
		} else if (lockSettings.lockMode == 2) {
			showPatternView();
		}

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_PHONE,
				LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_FULLSCREEN
				| LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				, PixelFormat.TRANSLUCENT);
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		windowManager.addView(rootView, params);
	}

	private void showNumberPad() {
		LayoutInflater inflater = LayoutInflater.from(this);
		inflater.inflate(R.layout.view_lock_number_textview, lockContainer);
		inflater.inflate(R.layout.view_lock_number, lockContainer);
		passwordText = (TextView) lockContainer.findViewById(R.id.passwordTextView);
		cleanButton = (ImageView) lockContainer.findViewById(R.id.clean_btn);
		cleanButton.setOnClickListener(this);
		passwordView = (PasswordView) lockContainer.findViewById(R.id.passwordView);
		passwordView.setListener(passwordListener);
		passwordView.setOkButtonVisibility(PasswordView.VISIBLE);
		passwordView.setTactileFeedbackEnabled(false);
		passwordView.setSwitchButtons(lockSettings.switchButtons);
	}

	private void showPatternView() {
		LayoutInflater.from(this).inflate(R.layout.view_lock_pattern, lockContainer);
		patternView = (PatternView) lockContainer.findViewById(R.id.patternView);
		patternView.setOnPatternListener(patternListener);
		patternView.setSelectedBitmap(lockSettings.patternColor);
		patternView.setSize(lockSettings.patternSize);
		patternView.setTactileFeedbackEnabled(false);
		patternView.setInStealthMode(lockSettings.patternStealth);
		patternView.setInErrorStealthMode(lockSettings.patternHideError);
	}

	/**
	 * removeView throws when the view is not attached, so only a shown overlay is removed.
	 */
	private void removeOverlay() {
		if (rootView != null) {
			windowManager.removeView(rootView);
			rootView = null;
		}
	}

	private void close() {
		if (appLockEnabled) {
			appLockEnabled = false;
			if (ad != null) {
				ad.destroy();
			}
			ApplicationEX.getInstance().refreshAd();
		}
		removeOverlay();
		stopSelf();
	}

	final void showPasswordResultText(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	final void setupPasswordLayout(String text) {
		passwordText.setText(text);
	}

	/**
	 * Caps the entry at 6 characters, then refreshes the visible text.
	 */
	final void limitPasswordLength() {
		String password = passwordView.getPassword();
		if (password.length() >= 6) {
			passwordView.setPassword(password.substring(0, 6));
		}
		setupPasswordLayout(passwordView.getPassword());
	}

	final void enableRightButton() {
		rightButton.setEnabled(true);
		rightButton.setTextColor(getResources().getColor(R.color.text_first_level_color));
	}

	final void disableRightButton() {
		rightButton.setTextColor(getResources().getColor(R.color.diable_text_color));
		rightButton.setEnabled(false);
	}

	/**
	 * As LockViewActivity.checkPassword: a mismatch counts only when forced or once the entry has
	 * the stored length.
	 */
	final void checkPassword(boolean force) {
		String password = passwordView.getPassword();
		if (password.equals(lockSettings.password)) {
			unlock();
		} else if (force || password.length() >= lockSettings.password.length()) {
			passwordText.setTextColor(getResources().getColor(R.color.patch_err));
			countWrongEntry();
			shake();
		}
	}

	final void checkPattern() {
		if (patternView.getPatternString().equals(lockSettings.pattern)) {
			unlock();
		} else {
			countWrongEntry();
			if (lockSettings.patternHideError) {
				Toast.makeText(this, R.string.locker_invalid_pattern, Toast.LENGTH_SHORT).show();
				patternView.clearPattern();
			} else {
				shake();
			}
		}
	}

	/**
	 * Counts a wrong entry; on another app's lock the front camera takes the intruder's photo.
	 */
	private void countWrongEntry() {
		unlockCount++;
		if (appLockEnabled) {
			SelfieCapture.takeSelfie(this, targetPackage, unlockCount);
		}
	}

	/**
	 * After the shake the pattern shows as wrong and clears after 600 ms, or the password entry
	 * empties.
	 */
	private void shake() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.trans_hori);
		anim.setAnimationListener(new AnimationListenerAdapter() {

			@Override
			public void onAnimationEnd(Animation animation) {
				if (lockSettings.lockMode == 2) {
					patternView.setDisplayMode(DisplayMode.Wrong);
					patternView.clearPatternDelayed(600L);
				} else {
					passwordText.setTextColor(getResources().getColor(R.color.text_first_level_color));
					passwordView.clearPassword();
					cleanButton.setVisibility(View.GONE);
					limitPasswordLength();
				}
			}
		});
		appInfoLayout.startAnimation(anim);
	}

	/**
	 * A switch gets its lock active and its radio back on; an app is unlocked in AppLockService.
	 * Recent selfies, if any, are shown once the overlay is gone.
	 */
	private void unlock() {
		if (switchName != null) {
			if (getString(R.string.switchname_wifi).equals(switchName)) {
				setWifiLockActive(true);
				((WifiManager) getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
			} else if (getString(R.string.switchname_bluetooth).equals(switchName)) {
				setBluetoothLockActive(true);
				BluetoothAdapter.getDefaultAdapter().enable();
			}
			NetworkStateReceiver.wifiCheckEnabled = true;
		} else {
			try {
				// lockManager stays null until the service connects.
				lockManager.unlockApp(targetPackage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		close();

		RecentSelfiesStore store = new RecentSelfiesStore(getSharedPreferences(
				"com.quasania.locker.lockService.current.selfie.list", Context.MODE_PRIVATE));
		if (!store.getSelfies().isEmpty()) {
			startService(new Intent(this, ResentService.class));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.locker_menu_switch_layout:
				dontLockText.setText(getString(R.string.locker_menu_dont_lock) + appLabel);
				menuContainer.setVisibility(menuContainer.getVisibility() == View.VISIBLE ?
						View.GONE : View.VISIBLE);
				break;

			case R.id.menu_dont_lock:
				try {
					lockManager.removeApp(targetPackage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				close();
				break;

			case R.id.menu_show_pics:
				startActivity(new Intent(this, SelfieTimeLineActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				close();
				break;

			case R.id.menu_forgot_pwd:
				startActivity(new Intent(this, ConfirmEmailActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				close();
				break;

			case R.id.clean_btn:
				cleanButton.setVisibility(View.GONE);
				passwordView.clearPassword();
				limitPasswordLength();
				break;

			default:
				break;
		}
	}

	/**
	 * Back leaves the locked app for the home screen and closes the overlay.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			close();
			return true;
		}
		return false;
	}
}

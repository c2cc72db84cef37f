/*
 * Application class that holds process-wide state: a static context and instance, a screen on/off
 * receiver and a cache of native ads. At startup, onCreate applies the saved language, registers
 * the receiver and makes sure a recovery code is stored. Ads are requested on a background thread
 * through loadAds, filled in by AdsCacheListener, read with getAd and consumed by refreshAd, which
 * asks for more when the cache runs dry or goes stale.
 */
package com.quasania.locker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import com.facebook.ads.AdRotator;
import com.facebook.ads.MediaType;
import com.facebook.ads.NativeAd;
import com.quasania.common.LocaleHelper;
import com.quasania.locker.lock.LockConfig;
import com.quasania.locker.ui.LockViewActivity;
import com.quasania.locker.util.LockUtils;
import com.quasania.locker.prefs.LockPreferences;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ApplicationEX extends Application {

  /**
   * Set in onCreate, so getAppContext returns null before the application has been created.
   */
  static Context appContext;



  private ScreenStateReceiver screenReceiver;

  private static ApplicationEX instance = null;


  public static ApplicationEX getInstance() {
    return instance;
  }

  public static void applyLanguage(Context context) {
    LockConfig config = new LockConfig(context);
    // Indexes 1 and 2 are passed to LocaleHelper; any other value leaves the resources untouched.
    switch (config.languageIndex) {
      case 1:
        LocaleHelper.applyLocale(context.getResources(), 1);
        break;
      case 2:
        LocaleHelper.applyLocale(context.getResources(), 2);
        break;
      default:
        break;
    }
  }



  LockPreferences prefHelper;


  public static boolean adsEnabled = true;


  /**
   * Returns the newly stored code, or null when a code already exists, so callers can tell whether
   * one was just created.
   */
  public static String createRecoveryCodeIfMissing(Context context) {
    LockPreferences helper = new LockPreferences(context);
    String recoveryCode = helper.getString(R.string.pref_key_recovery_code);
    if (recoveryCode == null) {
      recoveryCode = LockPreferences.generateRecoveryCode(context);
      helper.putString(R.string.pref_key_recovery_code, recoveryCode).apply();
      return recoveryCode;
    } else {
      return null;
    }
  }

  public static Context getAppContext() {
    return appContext;
  }

  private void registerScreenReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    screenReceiver = new ScreenStateReceiver(this);
    registerReceiver(screenReceiver, filter);
  }


  /**
   * Guards loadAds against overlapping requests; AdsCacheListener clears it on both success and
   * error.
   */
  public boolean loadingAds = false;
  public long lastAdsTime = 0;
  AdRotator adManager = null;
  List adList = new ArrayList();
  private long lastRequestTime = 0;

  public void loadAdsIfNeeded() {
    // 3300 * 1000 ms is 55 minutes since the last successful load.
    if (adManager == null || System.currentTimeMillis() - lastAdsTime > 3300 * 1000) {
      loadAds();
    }
  }

  public void loadAds() {
    // A request still marked as loading after 2 minutes (120 * 1000 ms) is treated as stale and
    // may be retried.
    if ((!loadingAds || System.currentTimeMillis() - lastRequestTime >= 120 * 1000)
            && LockViewActivity.isPackageInstalled(this, "com.facebook.katana")
            && LockUtils.isNetworkAvailable(getApplicationContext())){
      Log.i("ads", "asd cache starting");
      loadingAds = true;
      lastRequestTime = System.currentTimeMillis();
      if (adManager == null) {
        adManager = new AdRotator(appContext, "YOUR_PLACEMENT_ID", 3);
      }
      new Thread(new Runnable() {
        @Override
        public void run() {
          // Gives this worker thread a Looper before the rotator is created and loaded on it.
          Looper.prepare();
          adManager = new AdRotator(appContext, "YOUR_PLACEMENT_ID", 3);
          adManager.setListener(new AdsCacheListener(ApplicationEX.this));
          adManager.load(EnumSet.of(MediaType.ICON, MediaType.IMAGE));
        }
      }).start();
    }
  }

  public NativeAd getAd() {
    if (adList.size() > 0) {
      return (NativeAd) adList.get(0);
    }
    return null;
  }

  /**
   * Drops the ad at the head of the list, first starting a load if the cache is older than 55
   * minutes. For example, with two cached ads it removes one and stops; with one, it removes it
   * and starts a new load.
   */
  public void refreshAd() {
    if (System.currentTimeMillis() - lastAdsTime > 3300 * 1000) {
      Log.i("ads", "asd Rerefresh1");
      loadAds();
    }
    if (adList.size() > 0) {
      adList.remove(0);
      if (adList.size() == 0) {
        Log.i("ads", "asd Rerefresh2");
        loadAds();
      }
    } else {
      Log.i("ads", "asd Rerefresh3");
      loadAds();
    }
  }



  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    instance = this;

    applyLanguage(getAppContext());
    prefHelper = new LockPreferences(this);
    registerScreenReceiver();

    String code = prefHelper.getString(R.string.pref_key_recovery_code);
    // The startup check also treats an empty code as missing; the returned code is not used here.
    if (code == null || "".equals(code)) {
      createRecoveryCodeIfMissing(appContext);
    }
  }

}

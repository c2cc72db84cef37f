/*
 * Receives the ad loader's callbacks and fills the application's shared ad cache. On success it
 * replaces the cached list with as many ads as the rotator reports, starting each one, and stamps
 * the load time. On error it empties the cache. Both paths clear loadingAds so that a new request
 * can start.
 */
package com.quasania.locker;

import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

class AdsCacheListener implements AdListener {
  final ApplicationEX app;

  AdsCacheListener(ApplicationEX app) {
    this.app = app;
  }

  // Ads loaded: cache every available ad.
  @Override
  public void onAdLoaded() {
    this.app.adList.clear();
    if (this.app.adManager != null && this.app.adManager.getAdCount() > 0) {
      int adCount = this.app.adManager.getAdCount();
      for (int i = 0; i < adCount; i++) {
        NativeAd ad = this.app.adManager.nextAd();
        ad.start();
        this.app.adList.add(ad);
        Log.i("ADSCACHE", "cahche" + i);
      }
      this.app.lastAdsTime = System.currentTimeMillis();
    }

    this.app.loadingAds = false;
  }

  // Loading failed: drop the cache.
  @Override
  public void onAdError(AdError error) {
    Log.i("ads", "cache err!" + error.getErrorMessage() + "|" + error.getErrorCode());
    this.app.adList.clear();
    this.app.loadingAds = false;
  }
}

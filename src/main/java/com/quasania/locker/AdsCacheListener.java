package com.quasania.locker;

import android.util.Log;

import com.facebook.ads.c;
import com.facebook.ads.j;
import com.facebook.ads.v;

class AdsCacheListener implements v {
  final ApplicationEX app;

  AdsCacheListener(ApplicationEX app) {
    this.app = app;
  }

  // Ads loaded: cache every available ad.
  @Override
  public void a() {
    this.app.adList.clear();
    if (this.app.adManager != null && this.app.adManager.a() > 0) {
      int iconAdCount = this.app.adManager.a();
      for (int i = 0; i < iconAdCount; i++) {
        j mediaAd = this.app.adManager.b();
        mediaAd.c();
        this.app.adList.add(mediaAd);
        Log.i("ADSCACHE", "cahche" + i);
      }
      this.app.lastAdsTime = System.currentTimeMillis();
    }

    this.app.loadingAds = false;
  }

  // Loading failed: drop the cache.
  @Override
  public void a(c error) {
    Log.i("ads", "cache err!" + error.b() + "|" + error.a());
    this.app.adList.clear();
    this.app.loadingAds = false;
  }
}

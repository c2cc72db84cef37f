/*
 * Runnable that NativeAdLoader posts on its handler to reload its ads once the refresh delay ends.
 */
package com.facebook.ads.core;

import com.facebook.ads.core.util.AndroidUtils;
import com.facebook.ads.core.util.WeakRefRunnable;

final class RefreshTask extends WeakRefRunnable {

  public RefreshTask(NativeAdLoader target) {
    super(target);
  }

  @Override
  public void run() {
    NativeAdLoader loader = (NativeAdLoader) getTarget();
    // Skips everything when getTarget returns null; offline, it reposts itself every 5000 ms
    // instead of loading.
    if (loader != null) {
      if (AndroidUtils.isNetworkAvailable(loader.context)) {
        loader.loadAds();
      } else {
        // Retry the refresh task in 5 seconds if no network connection
        loader.handler.postDelayed(loader.refreshTask, 5000);
      }
    }
  }
}

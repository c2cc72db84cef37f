package com.facebook.ads.core;

import java.util.List;

/**
 * Define a simple callback to be called by the ad loader when it successfully retrieves ads from
 * the servers.
 */
public interface AdResponseListener {
  /**
   * Called instead of onAdsLoaded, including for empty responses reported as NO_FILL.
   */
  void onError(AdErrorInfo error);
  /**
   * The list holds NativeAdData objects and is never empty.
   */
  void onAdsLoaded(List ads);
}

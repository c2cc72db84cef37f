package com.facebook.ads.core.adapter;

import com.facebook.ads.AdError;

/**
 * Told by {@code NativeAdData#load} whether the ad data could be built.
 */
public interface NativeAdLoadListener {
  void onAdLoaded(NativeAdData nativeAdData);

  void onAdError(NativeAdData nativeAdData, AdError adError);
}

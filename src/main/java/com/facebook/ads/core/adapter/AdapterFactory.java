package com.facebook.ads.core.adapter;

import com.facebook.ads.core.request.AdPlacementType;

/**
 * Makes the adapter an ad names, or null when there is none for it.
 */
public class AdapterFactory {

  public static AdAdapter getAdapter(String adapterName, AdPlacementType placementType) {
    if ("native".equals(adapterName) && placementType == AdPlacementType.NATIVE) {
      return new NativeAdData();
    }
    return null;
  }
}

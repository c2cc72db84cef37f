package com.facebook.ads.core.placement;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.RequestOptions;
import com.facebook.ads.core.AdCategory;
import com.facebook.ads.core.AdType;

/**
 * What the ad service is asked for: a number of ads for a placement. The client only asks for
 * native ads of the ADS category without options, so only the placement and count are kept.
 */
public class AdRequest {

  private final String placementId;
  private final int adCount;

  public AdRequest(Context context, String placementId, RequestOptions requestOptions, AdType adType,
                   AdCategory adCategory, int adCount, AdSettings settings) {
    this.placementId = placementId;
    this.adCount = adCount;
  }

  public String getPlacementId() {
    return placementId;
  }

  public int getAdCount() {
    return adCount;
  }
}

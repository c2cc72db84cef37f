package com.facebook.ads.core;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RequestOptions;
import com.facebook.ads.core.adapter.AdAdapter;
import com.facebook.ads.core.adapter.AdapterFactory;
import com.facebook.ads.core.adapter.NativeAdData;
import com.facebook.ads.core.adapter.NativeAdLoadListener;
import com.facebook.ads.core.placement.Ad;
import com.facebook.ads.core.placement.AdRequest;
import com.facebook.ads.core.placement.Placement;
import com.facebook.ads.core.request.AdPlacementType;
import com.facebook.ads.core.request.AdRequestManager;
import com.facebook.ads.core.request.AdResponse;
import com.facebook.ads.core.request.AdResponseCallback;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests native ads for a placement, builds them from the server response
 * and refreshes them periodically.
 */
public class NativeAdLoader implements AdResponseCallback {

  final Context context;
  final Handler handler;
  final Runnable refreshTask;
  private final String placementId;
  private final AdType adType;
  private final RequestOptions requestOptions;
  private final AdCategory adCategory;
  private final int adCount;
  /**
   * Sends requests and calls back into onResponse or onError on this instance.
   */
  private final AdRequestManager requestManager;
  private boolean refreshEnabled;
  private Placement placement;
  private AdResponseListener listener;

  public NativeAdLoader(Context context,
                        String placementId,
                        AdType adType,
                        RequestOptions requestOptions,
                        AdCategory adCategory,
                        int adCount,
                        EnumSet mediaTypes) {
    this.context = context;
    this.placementId = placementId;
    this.adType = adType;
    this.requestOptions = requestOptions;
    this.adCategory = adCategory;
    this.adCount = adCount;
    this.requestManager = new AdRequestManager();
    this.requestManager.setCallback(this);
    this.refreshEnabled = true;

    // Created on the constructing thread, which must have a Looper; refreshes run on that thread.
    this.handler = new Handler();
    // The task holds the loader weakly, so a pending refresh does not keep a discarded loader
    // alive.
    this.refreshTask = new RefreshTask(this);
  }

  // Build the native ads of the current placement
  private List collectAds() {

    final List list;

    // Placement.nextAd is drained until it returns null; each non-null Ad is turned into
    // NativeAdData.
    Ad ad = placement.nextAd();
    list = new ArrayList(placement.getAdCount());

    while (ad != null) {
      AdAdapter adapter = AdapterFactory.getAdapter(ad.adapterName, AdPlacementType.NATIVE);
      // Adapters that are missing or not of NATIVE placement type are skipped silently.
      if (adapter != null && adapter.getPlacementType() == AdPlacementType.NATIVE) {
        Map extras = new HashMap();
        extras.put("data", ad.data);
        extras.put("definition", placement.getDefinition());

        ((NativeAdData)adapter).load(context, new NativeAdLoadListener() {
            @Override
            public void onAdLoaded(NativeAdData nativeAdData) {
              // Only ads whose adapter reports success reach the list; adding happens only if load
              // calls back before collectAds returns.
              list.add(nativeAdData);
            }

            @Override
            public void onAdError(NativeAdData nativeAdData, AdError adError) {
              // ads that fail to load are left out
            }
          }, extras);
      }

      ad = placement.nextAd();
    }

    return list;
  }

  public void loadAds() {
    // Build ad request
    AdRequest request = new AdRequest(
      context,
      this.placementId,
      this.requestOptions,
      this.adType,
      this.adCategory,
      this.adCount,
      AdSettings.fromContext(this.context)
    );

    // Send the ad request
    this.requestManager.sendRequest(context, request);
  }

  @Override
  public void onError(AdErrorInfo error) {
    if (refreshEnabled) {
      // Failures retry after 30 minutes (1000 * 60 * 30 = 1,800,000 ms) while refreshing is
      // enabled.
      handler.postDelayed(refreshTask, 1000 * 60 * 30); // try again in 30 minutes
    }
    if (listener != null) {
      listener.onError(error);
    }
  }

  /**
   * The ad server returned an ad placement response.
   *
   * In this callback we schedule the next refresh, build the native ads of the
   * placement and dispatch listener.onAdsLoaded(ads), or a NO_FILL error if
   * there are none.
   */
  @Override
  public void onResponse(AdResponse response) {
    Placement placement = response.getPlacement();
    if (placement == null) {
      // A response without a placement is treated as a broken contract rather than a no-fill.
      throw new IllegalStateException("no placement in response");
    }

    if (refreshEnabled) {
      // The next refresh is scheduled before the ads are built, so it happens even if none load.
      long refreshTime = placement.getDefinition().getRefreshInterval();
      // If the refresh time is zero, try again in 30 minutes
      if (refreshTime == 0) {
        refreshTime = 1000 * 60 * 30;
      }
      // refresh ads after { refreshTime } milliseconds
      handler.postDelayed(refreshTask, refreshTime);
    }

    // Stored for collectAds, which reads it directly.
    this.placement = placement;
    final List list = collectAds();

    if (listener != null) {
      if (list.isEmpty()) {
        // An empty result reaches the listener as a NO_FILL error, not an empty success.
        listener.onError(AdErrorType.NO_FILL.getAdErrorInfo(""));
      } else {
        listener.onAdsLoaded(list);
      }
    }
  }

  // You can only use one listener per {@code NativeAdLoader}.
  public void setListener(AdResponseListener listener) {
    this.listener = listener;
  }

  public void onRequestStart() {
  }

  public void stopRefreshing() {
    // Clearing the flag stops future scheduling; removeCallbacks drops a refresh already queued.
    this.refreshEnabled = false;
    this.handler.removeCallbacks(refreshTask);
  }
}

package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.core.AdCategory;
import com.facebook.ads.core.AdErrorInfo;
import com.facebook.ads.core.AdResponseListener;
import com.facebook.ads.core.AdType;
import com.facebook.ads.core.NativeAdLoader;
import com.facebook.ads.core.adapter.NativeAdData;
import com.facebook.ads.core.util.AssetPreloader;
import com.facebook.ads.core.util.PreloadListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * An ad rotator periodically preloads, and manages, a collection of ads for a placement. You
 * request new ads using {@code AdRotator#nextAd}, and you can use the {@code AdListener} to be
 * informed when the ad rotator is finished loading ads from the network.
 *
 *
 * **Warning**: once all loaded ads have been returned, an {@code AdRotator} returns copies of the
 * same ads again.
 */
public class AdRotator {
  private static final AdCategory adCategory = AdCategory.ADS;

  final Context context;
  private final String placementId;
  private final int adCount;
  private NativeAdLoader loader;

  final List ads;
  int index;

  AdListener listener;
  boolean loaded;

  private boolean paused;

  public AdRotator(Context context, String placementId, int adCount) {
    this.context = context;
    this.placementId = placementId;
    // Negative counts are clamped to zero, for the list capacity too.
    this.adCount = Math.max(adCount, 0);
    this.ads = new ArrayList(this.adCount);
    // Starts at -1 so nextAd returns null-free results only after a load; onPreloaded resets it to
    // 0 once the first batch is ready.
    this.index = -1;
    this.loaded = false;
    this.paused = false;
  }

  /**
   * @return                the number of ads currently held by the rotator.
   */
  public int getAdCount() {
    return ads.size();
  }

  /**
   * You can only use one listener per {@code AdRotator}.
   *
   * @param listener        listener that will be notified of ad rotator events.
   */
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  /**
   * Refresh the ads held by the {@code AdRotator}.
   *
   * @param mediaTypes      if it contains MediaType.ICON, {@code load} will download the ad icon. If
   *                        it contains MediaType.IMAGE, {@code load} will download the ad image. If
   *                        it contains both, {@code load} will download both the ad icon and image.
   */
  public void load(final EnumSet mediaTypes) {
    // Any previous loader is notified before being replaced; its scheduled refreshes are not
    // cancelled here.
    if (loader != null) {
      loader.onRequestStart();
    }
    loader = new NativeAdLoader(context, placementId, AdType.NATIVE_UNKNOWN, null, adCategory, adCount,
        mediaTypes);

    // A paused rotator keeps the new loader from scheduling periodic refreshes.
    if (paused) {
      loader.stopRefreshing();
    }

    loader.setListener(new AdResponseListener() {
      @Override
      public void onError(AdErrorInfo error) {
        if (listener != null) {
          listener.onAdError(error.toAdError());
        }
      }

      @Override
      public void onAdsLoaded(final List loadedAds) {
        // Slots are indexed by response position so ads keep server order even if preloads finish
        // out of order.
        final NativeAd[] nativeAds = new NativeAd[loadedAds.size()];
        // One-element array so the anonymous preload callbacks can increment a shared counter.
        final int[] loadedCount = {0};

        for (int i = 0; i < loadedAds.size(); ++i) {
          final int slot = i;
          final NativeAdData data = (NativeAdData)loadedAds.get(i);

          // if mediaTypes == EnumSet.of(MediaType.ICON), load icon
          // if mediaTypes == EnumSet.of(MediaType.IMAGE), load image
          // if mediaTypes == EnumSet.of(MediaType.ICON, MediaType.IMAGE), load both
          List urls = new ArrayList(2);
          if (mediaTypes.contains(MediaType.ICON) && data.getIcon() != null) {
            urls.add(data.getIcon().getUrl());
          }
          if (mediaTypes.contains(MediaType.IMAGE) && data.getImage() != null) {
            urls.add(data.getImage().getUrl());
          }
          AssetPreloader.preload(context, urls, new PreloadListener() {
            @Override
            public void onPreloaded() {
              nativeAds[slot] = new NativeAd(context, data, null);

              loadedCount[0] += 1;
              // Ads are published only when every preload has reported; until then the previous
              // list and index stay in use.
              if (loadedCount[0] == loadedAds.size()) {
                // then we've loaded all ads
                // replace the old ads with the new ones
                loaded = true;
                ads.clear();
                index = 0;
                // Null slots are skipped, so the held count can be smaller than the loaded count.
                for (NativeAd ad : nativeAds) {
                  if (ad != null) {
                    ads.add(ad);
                  }
                }
                if (listener != null) {
                  listener.onAdLoaded();
                }
              }
            }
          });
        }
      }
    });
    loader.loadAds();
  }

  /**
   * You can request up to {@code AdRotator#getAdCount} different ads. However, if you keep
   * requesting more ads beyond that count, the rotator will return copies of those ads.
   *
   * @return                a {@code NativeAd} that has already been preloaded, or null if no ads
   *                        are loaded. You need to call {@code load} in order to use this method.
   */
  public NativeAd nextAd() {
    NativeAd ad = null;
    int n = ads.size();
    if (n != 0) {
      // get the next ad to display
      int i = index;
      index += 1;
      // Modulo cycles through the list, e.g. with 3 ads, index 4 returns ads[1].
      ad = (NativeAd)ads.get(i % n);

      // Only the first pass hands out originals; every later request gets a fresh NativeAd copy.
      if (i >= n) {
        // if we wrapped around, return a copy instead of the original
        ad = new NativeAd(ad);
      }
    }
    return ad;
  }
}

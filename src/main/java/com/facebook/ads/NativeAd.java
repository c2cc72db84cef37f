package com.facebook.ads;

import android.content.Context;

import com.facebook.ads.core.AdErrorInfo;
import com.facebook.ads.core.NativeAdBase;
import com.facebook.ads.core.adapter.NativeAdData;
import com.facebook.ads.core.util.StringUtils;
import com.facebook.ads.core.util.UrlRequestTask;

/**
 * A preloaded native ad, as handed out by {@code AdRotator#nextAd}.
 */
public class NativeAd extends NativeAdBase {

  private final Context context;
  private final AdListener listener;
  private final NativeAdData data;
  private boolean started;
  private boolean destroyed;

  public NativeAd(Context context, NativeAdData data, AdListener listener) {
    this.context = context;
    this.data = data;
    this.listener = listener;
  }

  public NativeAd(NativeAd ad) {
    this(ad.context, ad.data, ad.listener);
  }

  public String getTitle() {
    return data.getTitle();
  }

  @Override
  public void start() {
    // A destroyed ad stays dead; an impression is reported once per started ad
    if (destroyed || started) {
      return;
    }
    started = true;
    String impressionReportUrl = data.getImpressionReportUrl();
    if (!StringUtils.isEmpty(impressionReportUrl)) {
      new UrlRequestTask().execute(new String[]{impressionReportUrl});
    }
  }

  @Override
  public void stop() {
    started = false;
  }

  @Override
  public void destroy() {
    // Copies made from this ad keep their own state
    stop();
    destroyed = true;
  }

  @Override
  public void onError(AdErrorInfo error) {
    if (listener != null) {
      listener.onAdError(error.toAdError());
    }
  }
}

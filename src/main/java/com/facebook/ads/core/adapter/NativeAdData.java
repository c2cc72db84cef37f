package com.facebook.ads.core.adapter;

import android.content.Context;

import com.facebook.ads.core.AdErrorType;
import com.facebook.ads.core.request.AdPlacementType;

import org.json.JSONObject;

import java.util.Map;

/**
 * The content of one native ad, built from the JSON data of a placement's ad.
 */
public class NativeAdData implements AdAdapter {

  /**
   * An image asset of the ad.
   */
  public static class Image {
    private final String url;

    Image(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }

    static Image fromJson(JSONObject json) {
      // An asset without a url is no asset
      String url = json == null ? "" : json.optString("url");
      return url.isEmpty() ? null : new Image(url);
    }
  }

  private String title;
  private Image icon;
  private Image image;
  private String impressionReportUrl;

  @Override
  public AdPlacementType getPlacementType() {
    return AdPlacementType.NATIVE;
  }

  public void load(Context context, NativeAdLoadListener listener, Map extras) {
    Object data = extras.get("data");
    if (!(data instanceof JSONObject)) {
      listener.onAdError(this, AdErrorType.PARSER_ERROR.getAdErrorInfo(null).toAdError());
      return;
    }
    JSONObject json = (JSONObject) data;
    title = json.optString("title");
    icon = Image.fromJson(json.optJSONObject("icon"));
    image = Image.fromJson(json.optJSONObject("image"));
    impressionReportUrl = json.optString("impression_report_url");
    listener.onAdLoaded(this);
  }

  public String getTitle() {
    return title;
  }

  public Image getIcon() {
    return icon;
  }

  public Image getImage() {
    return image;
  }

  public String getImpressionReportUrl() {
    return impressionReportUrl;
  }
}

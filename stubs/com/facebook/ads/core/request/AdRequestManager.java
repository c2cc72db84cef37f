// Stand-in for the ad service: instead of sending the request over the network it answers it
// here with a placement of plain native ads built from the request.
package com.facebook.ads.core.request;

import android.content.Context;

import com.facebook.ads.core.AdErrorType;
import com.facebook.ads.core.placement.Ad;
import com.facebook.ads.core.placement.AdRequest;
import com.facebook.ads.core.placement.Placement;
import com.facebook.ads.core.placement.PlacementDefinition;
import com.facebook.ads.core.util.AndroidUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdRequestManager {

  private AdResponseCallback callback;

  public void setCallback(AdResponseCallback callback) {
    this.callback = callback;
  }

  /**
   * Answers on the calling thread, before returning.
   */
  public void sendRequest(Context context, AdRequest request) {
    if (!AndroidUtils.isNetworkAvailable(context)) {
      callback.onError(AdErrorType.NETWORK_ERROR.getAdErrorInfo(null));
      return;
    }
    List ads = new ArrayList();
    try {
      for (int i = 0; i < request.getAdCount(); i++) {
        JSONObject data = new JSONObject();
        data.put("title", "Ad " + request.getPlacementId() + " #" + (i + 1));
        ads.add(new Ad("native", data));
      }
    } catch (JSONException e) {
      callback.onError(AdErrorType.UNKNOWN_ERROR.getAdErrorInfo(e.getMessage()));
      return;
    }
    // No refresh interval: the loader refreshes after its default
    callback.onResponse(new AdResponse(new Placement(new PlacementDefinition(0), ads)));
  }
}

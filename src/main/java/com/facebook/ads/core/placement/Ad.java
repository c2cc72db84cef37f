package com.facebook.ads.core.placement;

import org.json.JSONObject;

/**
 * One ad of a placement: the adapter that builds it and its data.
 */
public class Ad {

  public final String adapterName;
  public final JSONObject data;

  public Ad(String adapterName, JSONObject data) {
    this.adapterName = adapterName;
    this.data = data;
  }
}

package com.facebook.ads.core.request;

import com.facebook.ads.core.placement.Placement;

/**
 * The ad service's answer to a request.
 */
public class AdResponse {

  private final Placement placement;

  public AdResponse(Placement placement) {
    this.placement = placement;
  }

  public Placement getPlacement() {
    return placement;
  }
}

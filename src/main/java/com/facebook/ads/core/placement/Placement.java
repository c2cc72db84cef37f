package com.facebook.ads.core.placement;

import java.util.List;

/**
 * The ads the server returned for a placement, handed out one by one.
 */
public class Placement {

  private final PlacementDefinition definition;
  private final List ads;
  private int next;

  public Placement(PlacementDefinition definition, List ads) {
    this.definition = definition;
    this.ads = ads;
  }

  public PlacementDefinition getDefinition() {
    return definition;
  }

  public int getAdCount() {
    return ads.size();
  }

  /**
   * @return the next ad, or null when all have been handed out.
   */
  public Ad nextAd() {
    return next < ads.size() ? (Ad) ads.get(next++) : null;
  }
}

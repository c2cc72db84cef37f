package com.facebook.ads.core.placement;

/**
 * How the server wants a placement handled.
 */
public class PlacementDefinition {

  private final long refreshInterval;

  /**
   * @param refreshInterval milliseconds between refreshes, 0 when the server sets none
   */
  public PlacementDefinition(long refreshInterval) {
    this.refreshInterval = refreshInterval;
  }

  public long getRefreshInterval() {
    return refreshInterval;
  }
}

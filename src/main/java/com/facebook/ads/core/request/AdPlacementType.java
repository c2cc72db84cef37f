package com.facebook.ads.core.request;

/**
 * The placement type an adapter serves.
 */
public enum AdPlacementType {
  NATIVE
}

package com.facebook.ads.core.adapter;

import com.facebook.ads.core.request.AdPlacementType;

/**
 * Turns one ad of a placement into a loaded ad of its placement type.
 */
public interface AdAdapter {
  AdPlacementType getPlacementType();
}

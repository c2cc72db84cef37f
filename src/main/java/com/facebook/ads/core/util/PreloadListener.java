package com.facebook.ads.core.util;

/**
 * Told by {@code AssetPreloader#preload} that its urls have been fetched (or failed to).
 */
public interface PreloadListener {
  void onPreloaded();
}

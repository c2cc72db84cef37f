package com.facebook.ads;

/**
 * The assets {@code AdRotator#load} downloads before the ads are handed out.
 */
public enum MediaType {
  ICON,
  IMAGE
}

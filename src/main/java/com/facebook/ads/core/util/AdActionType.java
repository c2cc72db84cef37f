package com.facebook.ads.core.util;

/**
 * What an ad action does when performed.
 */
public enum AdActionType {
  OPEN_LINK
}

package com.facebook.ads.core;

/**
 * The kind of ad a request asks for.
 */
public enum AdType {
  NATIVE_UNKNOWN
}

package com.facebook.ads.core;

/**
 * The category of ads a request asks for.
 */
public enum AdCategory {
  ADS
}

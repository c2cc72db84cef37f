package com.facebook.ads.core.request;

import com.facebook.ads.core.AdErrorInfo;

/**
 * Told by the {@code AdRequestManager} how a request ended.
 */
public interface AdResponseCallback {
  void onResponse(AdResponse response);

  void onError(AdErrorInfo error);
}

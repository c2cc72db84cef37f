/*
 * Pairs an error type with a message, defaulting an empty message to the type's own, and converts
 * it into the public AdError form.
 */
package com.facebook.ads.core;

import com.facebook.ads.AdError;
import com.facebook.ads.core.util.StringUtils;

public class AdErrorInfo {

  private final AdErrorType errorType;
  private final String errorMessage;

  public AdErrorInfo(AdErrorType errorType, String errorMessage) {
    if (StringUtils.isEmpty(errorMessage)) {
      errorMessage = errorType.getDefaultErrorMessage();
    }

    this.errorType = errorType;
    this.errorMessage = errorMessage;
  }

  public AdErrorType getErrorType() {
    return errorType;
  }

  public AdError toAdError() {
    // Non-public types become UNKNOWN_ERROR's code and default message; the stored message is
    // dropped.
    if (errorType.isPublicError()) {
      return new AdError(errorType.getErrorCode(), errorMessage);
    } else {
      return new AdError(AdErrorType.UNKNOWN_ERROR.getErrorCode(), AdErrorType.UNKNOWN_ERROR.getDefaultErrorMessage());
    }
  }
}

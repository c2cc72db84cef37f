package com.facebook.ads.core;

/**
 * The errors of the ad client; non-public ones reach the app as UNKNOWN_ERROR.
 */
public enum AdErrorType {
  NETWORK_ERROR(1000, "Network Error", true),
  NO_FILL(1001, "No Fill", true),
  UNKNOWN_ERROR(2000, "Unknown Error", true),
  PARSER_ERROR(2001, "Failed to parse the ad data", false);

  private final int errorCode;
  private final String defaultErrorMessage;
  private final boolean publicError;

  AdErrorType(int errorCode, String defaultErrorMessage, boolean publicError) {
    this.errorCode = errorCode;
    this.defaultErrorMessage = defaultErrorMessage;
    this.publicError = publicError;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getDefaultErrorMessage() {
    return defaultErrorMessage;
  }

  public boolean isPublicError() {
    return publicError;
  }

  public AdErrorInfo getAdErrorInfo(String errorMessage) {
    return new AdErrorInfo(this, errorMessage);
  }
}

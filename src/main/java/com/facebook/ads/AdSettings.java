package com.facebook.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Settings sent with each ad request, read from the app's context.
 */
public class AdSettings {

  private final boolean testMode;

  AdSettings(boolean testMode) {
    this.testMode = testMode;
  }

  public static AdSettings fromContext(Context context) {
    // Debuggable builds ask for test ads
    return new AdSettings((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
  }

  public boolean isTestMode() {
    return testMode;
  }
}

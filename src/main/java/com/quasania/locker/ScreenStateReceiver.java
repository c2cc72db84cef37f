package com.quasania.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the ad cache when the screen comes on, so the lock screen finds ads ready.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
  private final ApplicationEX app;

  public ScreenStateReceiver(ApplicationEX app) {
    this.app = app;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
      app.loadAdsIfNeeded();
    }
  }
}

/*
 * Base activity that asks for the lock screen when it returns to the foreground. onResume
 * broadcasts a SHOW_LOCKER intent carrying this app's package when the activity was started with
 * the action fromlockservice or is resuming after a pause, unless skipLocker is set or the running
 * class is VersionUpdateActivity.
 */
package com.quasania.locker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quasania.locker.ui.VersionUpdateActivity;

public class LockerActivity extends Activity {

  private boolean visible;

  public void setSkipLocker(boolean skipLocker) {
    this.skipLocker = skipLocker;
  }

  private boolean skipLocker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    visible = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    visible = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    ApplicationEX.applyLanguage(this);

    // visible is set true only in onCreate, so after any pause every later resume counts as a
    // return.
    boolean lockNeeded = "fromlockservice".equals(getIntent().getAction())
            || !visible;
    if (lockNeeded && !skipLocker &&
            !VersionUpdateActivity.class.getName().equals(this.getClass().getName())) {
      Intent intent = new Intent("com.quasania.locker.custom.SHOW_LOCKER");
      intent.putExtra("packagename", getPackageName());
      intent.putExtra("type", 3);
      sendBroadcast(intent);
    }
  }
}

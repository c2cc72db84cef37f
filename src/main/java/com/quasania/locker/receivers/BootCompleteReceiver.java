package com.quasania.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;

/**
 * 开机开机完成启动 BootCompleteReceiver 收到开机启动后 将启动 AppLockService
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            if (LockPreferences
                    .getEnabledSwitches(context.getApplicationContext()).size() > 0) {
                AppLockService.startScheduling(context.getApplicationContext());
            }
        }
    }
}

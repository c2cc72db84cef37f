package com.quasania.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quasania.common.EventLogger;
import com.quasania.locker.ApplicationEX;
import com.quasania.locker.lock.LockService;

/**
 * Locker的操作广播接收器
 * <p/>
 */
public class LockerOperatorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("type", 0x00)) {
            //锁定所有
            case 0x00:
                LockService.lockAll(ApplicationEX.getAppContext());
                break;

            //锁定指定应用
            case 0x01:
                String pack = intent.getStringExtra("packagename");
                if (!"".equals(pack)) {
                    lockPackage(pack);
                }
                EventLogger.log("receiverB-type1", true);
                break;

            //重置锁定流程
            case 0x02:
                LockService.startCreateLock(ApplicationEX.getAppContext(), 2);
                break;

            //重锁自身
            case 0x03:
                lockPackage(context.getPackageName());
                break;
        }
    }


    /**
     * 设置锁定包名
     */
    private void lockPackage(String packagename) {
        Intent intent = LockService.createIntent(ApplicationEX.getAppContext(), packagename);
        ApplicationEX.getAppContext().startService(intent);
    }
}

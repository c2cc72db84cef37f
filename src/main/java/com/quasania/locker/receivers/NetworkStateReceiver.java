package com.quasania.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;
import com.quasania.locker.lock.LockService;

/**
 * 当网络状态发生改变时接收网络通知,并据此激活LockService加强监听
 * <p/>
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public static boolean wifiCheckEnabled = true;

    private static boolean disabledByApp = false;


    @Override
    public void onReceive(final Context context, Intent intent) {
        //若应用锁已运行
        if (AppLockService.isServiceRunning(context) && wifiCheckEnabled) {
            //若开关列表中包含wifi
            if (LockPreferences.getEnabledSwitches(context).contains(context.getString(R.string.switchname_wifi))) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                switch (wifiManager.getWifiState()) {
                    //将要关闭时
                    case WifiManager.WIFI_STATE_DISABLING:
                    //已关闭
                    case WifiManager.WIFI_STATE_DISABLED:
                        //设置锁定模式
                        LockService.setWifiLockActive(false);
                        break;
                    //将要打开时
                    case WifiManager.WIFI_STATE_ENABLING:
                        //锁定模式未开启
                        if (!LockService.isWifiLockActive() && !disabledByApp) {
                            wifiManager.setWifiEnabled(false);
                            disabledByApp = true;
                        }
                        //继续执行已打开时的处理
                    //已打开
                    case WifiManager.WIFI_STATE_ENABLED:
                        //若锁定模式未开启
                        if (!LockService.isWifiLockActive()) {
                            //设置WiFi为禁开
                            wifiCheckEnabled = false;
                            if (!disabledByApp) {
                                wifiManager.setWifiEnabled(false);
                            }
                            disabledByApp = false;

                            //启动LockService
                            Intent i = LockService.createIntent(context, "");
                            i.setAction(LockService.ACTION_LOCK);
                            i.putExtra(LockService.EXTRA_SWITCH_NAME, context.getString(R.string.switchname_wifi));
                            context.startService(i);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

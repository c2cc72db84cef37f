package com.quasania.locker.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;
import com.quasania.locker.lock.LockService;

/**
 * 当蓝牙变化时
 * <p/>
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private boolean serviceRunning = false;

    private static boolean disabledByApp = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        //若应用锁已运行
        serviceRunning = AppLockService.isServiceRunning(context);
        if (serviceRunning) {
            //若开关列表中包含蓝牙
            if (LockPreferences.getEnabledSwitches(context).contains(context.getString(R.string.switchname_bluetooth))) {
                BluetoothAdapter mBTAdapter;
                //Get the bluetooth adapter
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    mBTAdapter = bluetoothManager.getAdapter();
                } else {
                    mBTAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                switch (mBTAdapter.getState()) {
                    //将要关闭时
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        //设置锁定模式
                        LockService.setBluetoothLockActive(false);
                        break;
                    //将要打开时
                    case BluetoothAdapter.STATE_TURNING_ON:
                        //锁定模式未开启
                        if (!LockService.isBluetoothLockActive()) {
                            //关闭蓝牙
                            if (!disabledByApp) {
                                mBTAdapter.disable();
                            }
                            disabledByApp = false;

                            //启动LockService
                            Intent i = LockService.createIntent(context, "");
                            i.setAction(LockService.ACTION_LOCK);
                            i.putExtra(LockService.EXTRA_SWITCH_NAME, context.getString(R.string.switchname_bluetooth));
                            context.startService(i);
                        }
                        break;
                    //已打开
                    case BluetoothAdapter.STATE_ON:
                        if (!LockService.isBluetoothLockActive() && !disabledByApp) {
                            mBTAdapter.disable();
                            disabledByApp = true;
                        }
                        break;
                    //已关闭
                    case BluetoothAdapter.STATE_OFF:
                        //设置锁定模式
                        LockService.setBluetoothLockActive(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

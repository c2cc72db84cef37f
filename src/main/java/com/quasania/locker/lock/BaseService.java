/*
 * Drives a loop of one-shot RTC_WAKEUP alarms that broadcast CHECKTOPTASK_LOOP_FILTER
 * AlarmConfig.loopInterval ms after being armed, received by a CheckTopTaskReceiver together with
 * screen on and off events. onCreate registers the receiver and arms the first alarm through
 * startLoopAlarm, then reads the two delay options. Each alarm fires once, so the loop continues
 * only while rescheduleCheck is called after each fire. onDestroy unregisters the receiver.
 */
package com.quasania.locker.lock;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.quasania.locker.R;
import com.quasania.locker.settings.AlarmConfig;
import com.quasania.locker.prefs.LockPreferences;

public class BaseService extends Service {

    private Context baseContext;
    private LockPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean delayStatus;
    private CheckTopTaskReceiver topTaskReceiver;

    private boolean delayScreenOff;
    AlarmManager alarmManager = null;
    long lastCheck = 0;

    public BaseService() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent arg2) {
        return null;
    }

    /**
     * From KitKat on, plain set is inexact and may be deferred, so setExact is used there to keep
     * the interval. The trigger is wall-clock now plus loopInterval.
     */
    public static void scheduleAlarm(AlarmManager alarmManager, PendingIntent pendingIntent,
                                     int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setExactAlarm(alarmManager, System.currentTimeMillis() + AlarmConfig.loopInterval, pendingIntent, requestCode);
        else
            setInexactAlarm(alarmManager, System.currentTimeMillis() + AlarmConfig.loopInterval, pendingIntent, requestCode);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExactAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent, int requestCode) {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                pendingIntent);
    }

    /**
     * 注册一个接受取顶部activity任务的方法
     */
    private void registerTopTaskReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.CHECKTOPTASK_LOOP_FILTER");
        localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        this.topTaskReceiver = new CheckTopTaskReceiver(this);
        this.registerReceiver(this.topTaskReceiver, localIntentFilter);
    }

    public static void setInexactAlarm(AlarmManager alarmManager, long triggerAtMillis,
                                       PendingIntent pendingIntent, int requestCode) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    // 定时执行任务
    private void startLoopAlarm() {
        this.registerTopTaskReceiver();
        this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent(
                "android.intent.action.CHECKTOPTASK_LOOP_FILTER");
        // FLAG_UPDATE_CURRENT with the same action and request code 10 yields the same
        // PendingIntent each time, so a new alarm replaces a pending one rather than adding
        // another.
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 10,
                localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.scheduleAlarm(this.alarmManager, localPendingIntent, 10);
    }

    /**
     * Needs alarmManager, which startLoopAlarm sets in onCreate; before that the call would hit a
     * null manager.
     */
    public void rescheduleCheck() {
        Intent localIntent = new Intent(
                "android.intent.action.CHECKTOPTASK_LOOP_FILTER");
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 10,
                localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.scheduleAlarm(this.alarmManager, localPendingIntent, 10);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        this.baseContext = this;
        this.prefs = new LockPreferences(baseContext);
        this.prefsEditor = this.prefs.getPreferences().edit();
        this.startLoopAlarm();

        delayScreenOff = prefs.getBoolean(R.string.pref_key_delay_screenoff,
                R.bool.pref_def_delay_screenoff);
        delayStatus = prefs.getBoolean(R.string.pref_key_delay_status,
                R.bool.pref_def_delay_status);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is always registered in onCreate, so it is always present to unregister
        // here.
        this.unregisterReceiver(this.topTaskReceiver);
    }
}

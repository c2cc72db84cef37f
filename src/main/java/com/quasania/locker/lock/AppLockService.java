/*
 * Watches which app is in the foreground and broadcasts SHOW_LOCKER when a package marked in
 * lockedApps comes to the front. A periodic tick (an in-process Timer on API 21+, a repeating
 * alarm below that) sends start_lock_service to onStartCommand, which runs initLocker once and
 * then checkTopApp on every tick. checkTopApp compares the top package with lastPackage and calls
 * onAppEntered and onAppLeft on each change. lockedApps maps each package to a Boolean flag: true
 * locks on the next entry, false is set by the binder's unlockApp and is cleared by
 * relockUnlessDelayed, a delayed LockTask or enableAllLocks. onDestroy reads the selfStopping and
 * stopRequested flags to decide whether to reschedule the ticks.
 */
package com.quasania.locker.lock;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.quasania.locker.R;
import com.quasania.locker.AppLockServiceStub;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.ui.MainActivity2;
import com.quasania.locker.ui.RecommendActivity;
import com.quasania.locker.ui.VersionUpdateActivity;
import com.quasania.locker.version.UpdateChecker;
import com.quasania.locker.version.UpdateNotifier;
import com.quasania.update.UpdateManager;
import com.quasania.common.EventLogger;
import com.quasania.util.DensityUtil;
import com.quasania.util.NotificationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AppLockService extends Service implements Handler.Callback {

    /**
     * The Intent the timer task last sent; stopTimerTask rewrites its action to stop_lock_service.
     */
    static Intent startIntent = null;
    /**
     * Cached so that cancelScheduling cancels the same PendingIntent that scheduleLockCheck armed
     * below API 21.
     */
    private static PendingIntent startServicePendingIntent;
    UpdateManager updateManager;
    // 推荐界面推送时间间隔4小时
    private int recommendIntervalMillis = 240000 * 60;
    private AlarmManager alarmManager = null;
    /**
     * 0 means relock at once. When the delay status option is on, this is lockDelayMillis
     * (30000 * 6 = 180,000 ms). Any non-zero value makes each unlock arm a LockTask.
     */
    long delayMillis;

    // 推荐界面推送延迟：15分钟
    private int recommendDelayMillis = 15000 * 60;
    // 是否开启屏幕关闭后延迟锁定
    boolean delayScreenOff;

    // 是否开启延迟锁定
    private boolean delayStatus;
    // 延迟锁定的时间，180秒
    private int lockDelayMillis = 30000 * 6;
    // 1小时
    private int updateIntervalMillis = 60000 * 60;
    /**
     * 1440 * 60000 = 86,400,000 ms, one day; used as the first-trigger offset of both
     * version-check alarms.
     */
    private final int dayMillis = 1440 * 60000;
    // 记录已加锁的应用
    Map lockedApps;
    boolean reportStarted;
    // 接收器 用于监听手机关闭和打开
    private LockStateReceiver screenReceiver;
    /**
     * Binder setters write through this wrapper and commit right away, so changes survive a
     * restart.
     */
    LockPreferences prefs;
    /**
     * A single editor shared across calls; removeApp stages its removal here and commits it
     * through LockPreferences.commit.
     */
    SharedPreferences.Editor prefsEditor;
    boolean screenOn = true;
    private ActivityManager activityManager;
    private boolean started;
    // 是否自我停止
    private boolean selfStopping;
    /**
     * Set by stopServiceAndExit and consumed once in onDestroy, which then re-enables all locks
     * and reschedules the ticks.
     */
    private boolean stopRequested;
    /**
     * Kept so cancelDelayedRelock can remove the exact LockTask that startDelayedRelock posted.
     */
    private Runnable pendingRelock;
    private boolean foregroundMode;
    Handler handler;
    static Timer timer;
    static boolean timerStopped = false;
    private int checkCount = 0;
    private String currentPackage;
    /**
     * Package seen at the previous tick; getTopPackageFromUsageStats also falls back to it when
     * the newest app went to the background.
     */
    String lastPackage;
    List pendingPackages = new ArrayList();
    /**
     * Returned from onBind. Each setter first applies the change in memory where one exists, then
     * persists it, so the running service and a later onCreate agree.
     */
    private AppLockServiceStub binder = new AppLockServiceStub() {
        @Override
        public void setDelayScreenOff(boolean enabled) {
            // Turning the option off re-arms every lock flag before the new value is saved.
            AppLockService.this.applyDelayScreenOff(enabled);
            AppLockService.this.prefs.put(
                    R.string.pref_key_delay_screenoff, enabled);
            AppLockService.this.prefs.commit();
        }

        @Override
        public void setDelayStatus(boolean enabled) {
            AppLockService.this.applyDelayStatus(enabled);
            AppLockService.this.prefs.put(
                    R.string.pref_key_delay_status, enabled);
            AppLockService.this.prefs.commit();
        }


        @Override
        public void removeApp(String packageName) {
            // Both removals happen before the commit; an empty lockedApps map is left untouched.
            AppLockService.this.prefsEditor.remove(packageName);
            if (AppLockService.this.lockedApps.size() > 0) {
                AppLockService.this.lockedApps.remove(packageName);
            }
            LockPreferences.commit(AppLockService.this.prefsEditor);
        }

        @Override
        public void setLockMode(int lockTypeRes) {
            // lockTypeRes must be a string resource id. Its text, not the id, is stored under the
            // lock-type key.
            AppLockService.this.prefs.putString(R.string.pref_key_lock_type, lockTypeRes);
            AppLockService.this.prefs.commit();
        }

        @Override
        public void setHideDrawPath(boolean enabled) {
            AppLockService.this.prefs.put(
                    R.string.pref_key_hide_draw_path, enabled);
            AppLockService.this.prefs.commit();
        }

        @Override
        public String unlockApp(String packageName) {
            // With no delay of either kind, relockUnlessDelayed sets the flag back to true at once.
            // The app stays open because checkTopApp only locks on a package change.
            AppLockService.this.unlockPackage(packageName);
            // A non-zero delay (180,000 ms when the delay option is on) posts a LockTask that long
            // after the unlock, replacing any pending one.
            if (AppLockService.this.delayMillis != 0) {
                AppLockService.this.startDelayedRelock();
            }
            if (!AppLockService.this.delayScreenOff
                    && AppLockService.this.delayMillis == 0) {
                AppLockService.this.relockUnlessDelayed(packageName);
            }
            // Every call returns this same constant.
            return "10086-6";
        }

        @Override
        public String getAppInfo(String packageName) {
            // Returns null for every package.
            return null;
        }

        @Override
        public void setDelayPowerAppLock(boolean enabled) {
            AppLockService.this.prefs.put(R.string.pref_key_delay_powerapplock, enabled);
            AppLockService.this.prefs.commit();
        }
    };

    public AppLockService() {
    }

    /**
     * Public entry point that starts the periodic ticks that drive onStartCommand.
     */
    public static void startScheduling(Context context) {
        scheduleLockCheck(context);
    }

    /**
     * Matches running services by this class's fully qualified name; returns false when the
     * ActivityManager is unavailable or no entry matches.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            Iterator services = manager.getRunningServices(
                    Integer.MAX_VALUE).iterator();

            while (services.hasNext()) {
                ActivityManager.RunningServiceInfo serviceInfo = (ActivityManager.RunningServiceInfo) services
                        .next();
                if (AppLockService.class.getName().equals(
                        serviceInfo.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Locks only packages present in lockedApps, never this app's own package; the flag check is
     * in lockIfEnabled.
     */
    private void onAppEntered(String newPackage, String oldPackage) {
        if (this.lockedApps.containsKey(newPackage)) {
            if (!newPackage.equals(this.getPackageName())) {
                this.lockIfEnabled(newPackage);
            }
        }
    }

    /**
     * Disabling the screen-off delay re-arms every flag, so apps left unlocked during the delay
     * lock again on their next entry.
     */
    private void applyDelayScreenOff(boolean enabled) {
        if (!enabled) {
            this.enableAllLocks();
        }

        this.delayScreenOff = enabled;
    }

    /**
     * Only locked packages get the leave handling; leaving any other app does nothing.
     */
    private void onAppLeft(String oldPackage, String newPackage) {
        if (this.lockedApps.containsKey(oldPackage)) {
            this.onLockedAppLeft(oldPackage, newPackage);
        }
    }

    /**
     * Enabling sets delayMillis to lockDelayMillis (180,000 ms). Disabling sets it to 0, drops any
     * pending LockTask and re-arms every flag at once.
     */
    private void applyDelayStatus(boolean enabled) {
        if (enabled) {
            this.delayMillis = this.lockDelayMillis;
        } else {
            this.delayMillis = 0;
            this.cancelDelayedRelock();
            this.enableAllLocks();
        }
    }


    /**
     * First fires 15 minutes (900,000 ms) after now in wall-clock time, then every 4 hours.
     * Request code 11 is also used by scheduleVersionCheck, but the two actions differ, so the
     * PendingIntents stay separate.
     */
    private void scheduleRecommendAlarm() {
        AlarmManager mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent mIntent = new Intent("com.quasania.locker.intent.action.start_recommend_alarm");
        PendingIntent mRecommendPending = PendingIntent.getBroadcast(this, 11, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        long mInterval = recommendIntervalMillis;
        long mTriggerTime = System.currentTimeMillis() + recommendDelayMillis;
        mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, mTriggerTime, mInterval,
                mRecommendPending);
    }

    /**
     * onStartCommand stops the service through stopServiceSafely if it never started, otherwise
     * through stopServiceAndExit.
     */
    public static void restartLockService(Context context) {
        Intent localIntent = new Intent(context, AppLockService.class);
        localIntent
                .setAction("com.quasania.locker.intent.action.restart_lock_service");
        context.startService(localIntent);
    }

    /**
     * The force extra sends onStartCommand down the stopServiceAndExit path even when the service
     * never started, so onDestroy re-enables locks and reschedules.
     */
    public static void forceRestartLockService(Context context) {
        Intent localIntent = new Intent(context, AppLockService.class);
        localIntent
                .setAction("com.quasania.locker.intent.action.restart_lock_service");
        localIntent.putExtra("com.quasania.locker.intent.extra.force_restart", true);
        context.startService(localIntent);
    }

    /**
     * 初始化锁定所需的数据和定时任务，成功时返回true
     */
    private boolean initLocker() {
        // Returns false when MainActivity2 asks to skip locking or an update is pending;
        // onStartCommand then stops the service with START_NOT_STICKY.
        if (!MainActivity2.shouldSkipLockService()) {
            // 检测是否需要版本更新
            UpdateChecker uc = new UpdateChecker(this);
            if (uc.isUpdateNeeded()) {
                // 通知用户更新
                new UpdateNotifier(this).showUpdateNotification();
            } else {
                // The handler runs on the main looper with this service as its callback, so
                // message 888 from the update thread reaches handleMessage on the main thread, and
                // LockTask posts run there too.
                handler = new Handler(getMainLooper(), this);
                activityManager = (ActivityManager) this
                        .getSystemService(Context.ACTIVITY_SERVICE);

                // lockedApps is created only here, so binder calls that touch it before the first
                // tick meet a null map.
                this.lockedApps = new HashMap();
                this.initAlarms();

                Set lockedPackages = LockPreferences.getLockedPackages(this);

                Iterator iterator = lockedPackages.iterator();
                while (iterator.hasNext()) {
                    String pkg = (String) iterator.next();
                    // Every persisted locked package starts armed and locks on its first entry.
                    this.lockedApps.put(pkg, true);
                }

                // On API 21+ this cancels and replaces the running Timer; below that it re-arms
                // the alarm with the same cached PendingIntent.
                AppLockService.scheduleLockCheck(this);
                Intent localIntent = new Intent(
                        "com.quasania.locker.intent.action.service_started");
                localIntent
                        .addCategory("com.quasania.locker.intent.category.service_start_stop_event");
                this.sendBroadcast(localIntent);
                return true;
            }
        }
        return false;
    }

    private void lockIfEnabled(String packageName) {
        // The caller must make sure packageName is a key: get returns null for a missing key, and
        // the unboxing then throws.
        if (((Boolean) this.lockedApps.get(packageName))) {
            this.sendLockBroadcast(packageName);
        }
    }

    /**
     * Example: lastPackage is a locked app A and the top is now B. onAppEntered(B, A) locks B if
     * needed, then onAppLeft(A, B) re-arms A. The first tick has lastPackage null, so it only
     * records the top package.
     */
    private void checkTopApp() {
        currentPackage = getTopPackage();
        if ((currentPackage != null && lastPackage != null && !currentPackage
                .equals(lastPackage))
                && !currentPackage.equals(this.getPackageName())) {
            onAppEntered(currentPackage, lastPackage);
            onAppLeft(lastPackage, currentPackage);
        }
        // A null top package also becomes lastPackage, so the next tick skips change detection as
        // well.
        lastPackage = currentPackage;
    }

    /**
     * packageName must be in lockedApps. While a delay is active, the flag stays false here.
     */
    final void relockUnlessDelayed(String packageName) {
        if (!((Boolean) this.lockedApps.get(packageName))) {
            if (!this.delayScreenOff && this.delayMillis == 0) {
                this.lockPackage(packageName);
            }

        }

    }

    /**
     * Cancelling first keeps at most one LockTask pending; with delayMillis 0 nothing is posted.
     */
    final void startDelayedRelock() {
        this.cancelDelayedRelock();
        if (this.delayMillis != 0) {
            this.pendingRelock = new LockTask(this);
            this.handler.postDelayed(this.pendingRelock, this.delayMillis);
        }

    }

    /**
     * Re-arms the app being left, unless a delay is active. Moving from a locked app to an app
     * that is neither this one nor locked broadcasts SHOW_LOCKER with type 0 and no package,
     * unlike the type 1 lock request.
     */
    private void onLockedAppLeft(String oldPackage, String newPackage) {
        this.relockUnlessDelayed(oldPackage);
        if (!this.getPackageName().equals(oldPackage)) {
            if (!this.getPackageName().equals(newPackage)) {
                if (!this.lockedApps.containsKey(newPackage)) {
                    Intent localIntent = new Intent(
                            "com.quasania.locker.custom.SHOW_LOCKER");
                    localIntent.putExtra("type", 0);
                    this.sendBroadcast(localIntent);
                }

            }
        }
    }

    private void cancelDelayedRelock() {
        // handler is null until initLocker has run; nothing is pending then.
        if (this.handler != null) this.handler.removeCallbacks(this.pendingRelock);
    }

    /**
     * Must stay in step with cancelScheduling's API split. API 21+ uses an in-process Timer; lower
     * levels use a repeating ELAPSED_REALTIME alarm, which does not wake the device. The period is
     * the performance preference read as decimal milliseconds, its default when empty; a
     * non-numeric value throws NumberFormatException.
     */
    static void scheduleLockCheck(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startTimerTask(context);// 使用timer
        } else {
            AlarmManager localAlarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            PendingIntent localPendingIntent = getStartPendingIntent(context);
            SharedPreferences pref = LockPreferences.getDefault(context);
            String perf = context.getString(R.string.pref_val_perf_normal);
            String performanceStr = pref.getString(
                    context.getString(R.string.pref_key_performance), perf);

            long interval = Long.parseLong(performanceStr.length() == 0 ? perf
                    : performanceStr);
            // ELAPSED_REALTIME with a start time of now makes the first alarm due at once.
            localAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(), interval,
                    localPendingIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same stub instance.
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getUsedDay reads preferences through appContext, so it depends on this assignment.
        this.appContext = this;
        this.prefs = new LockPreferences(this);
        this.prefsEditor = this.prefs.getPreferences().edit();

        LockPreferences pref = new LockPreferences(this);
        this.delayScreenOff = pref.getBoolean(
                R.string.pref_key_delay_screenoff,
                R.bool.pref_def_delay_screenoff);
        // delayMillis changes only when the delay option is stored as on; otherwise it keeps its
        // default of 0.
        this.delayStatus = pref.getBoolean(
                R.string.pref_key_delay_status,
                R.bool.pref_def_delay_status);
        if (delayStatus) {
            this.delayMillis = this.lockDelayMillis;
        }
        // Both alarms are scheduled on every create, even when initLocker later fails and the
        // service stops.
        scheduleRecommendAlarm();
        scheduleVersionCheck();
    }

    private String getTopPackage() {
        try {

            // Below API 21 the top task's package is used. On 21+ a Build.DISPLAY containing
            // "flyme" selects the process list, and any other build uses usage stats. Any
            // exception yields null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                String topPackageName = activityManager.getRunningTasks(1)
                        .get(0).topActivity.getPackageName();
                if (topPackageName != null && topPackageName != "") {
                    return topPackageName;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.DISPLAY.toLowerCase().contains("flyme")) {
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                            .getRunningAppProcesses();
                    // Takes the first process whose package list has a non-null first entry, in
                    // the order the system returned them.
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

                        if (appProcess.pkgList.length > 0
                                && appProcess.pkgList[0] != null
                                && appProcess.pkgList[0] != "") {
                            return appProcess.pkgList[0];
                        }
                    }

                } else {
                    try {
                        return getTopPackageFromUsageStats();// android库系统为21的usagestats方法。
                    } catch (Exception e) {

                    }
                }
            }

        } catch (Exception e) {

        }
        return null;// 返回为null
    }

    /**
     * 开启timerTask
     */
    private static void startTimerTask(final Context context) {
        // The first tick runs at once (delay 0), then at a fixed rate. Each tick sends
        // start_lock_service to onStartCommand. A timer already running is replaced.
        if (timer != null) timer.cancel();
        // A new Timer per call; the static field lets stopTimerTask reach it from any context.
        timer = new Timer();
        // Reset before scheduling so the new task's first run is not skipped.
        timerStopped = false;
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // stopTimerTask sets the flag before cancelling, so a run already under way does
                // not send another start command.
                if (!timerStopped) {
                    startIntent = new Intent(context, AppLockService.class);
                    startIntent
                            .setAction("com.quasania.locker.intent.action.start_lock_service");
                    context.startService(startIntent);
                }
            }
        };
        SharedPreferences pref = LockPreferences.getDefault(context);
        String perf = context.getString(R.string.pref_val_perf_normal);

        String performanceStr = pref.getString(
                context.getString(R.string.pref_key_performance), perf);

        // Example: a stored "1000" ticks once a second, an empty string falls back to the default
        // string resource, and a non-numeric value throws here before the timer is scheduled.
        long interval = Long.parseLong(performanceStr.length() == 0 ? perf
                : performanceStr);
        // A fixed rate with delay 0 makes the first tick immediate; late ticks are run back to
        // back to catch up.
        timer.scheduleAtFixedRate(task, 0, interval);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getTopPackageFromUsageStats() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(
                Context.USAGE_STATS_SERVICE);// android库系统为21的usagestats方法。

        long currentTime = System.currentTimeMillis();

        List<UsageStats> usageStatsList = usageStatsManager
                .queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                        currentTime - 200000, currentTime);

        String topPackage = null;
        if (usageStatsList != null) {
            SortedMap<Long, UsageStats> sortedMap = new TreeMap<>();

            for (UsageStats usageStat : usageStatsList) {
                sortedMap.put(usageStat.getLastTimeUsed(), usageStat);
            }

            if (!sortedMap.isEmpty()) {
                UsageStats recentStats = sortedMap.get(sortedMap.lastKey());
                try {
                    topPackage = recentStats.getPackageName();
                    // mLastEvent为2（移至后台）时沿用上一个包名
                    int mLastEvent = recentStats.getClass()
                            .getDeclaredField("mLastEvent").getInt(recentStats);
                    if (UsageEvents.Event.MOVE_TO_BACKGROUND == mLastEvent) {
                        // Reporting the previous package means checkTopApp sees no change for this
                        // tick.
                        topPackage = lastPackage;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        return topPackage;
    }

    /**
     * The flag goes first so a task already running skips its startService. The Timer and field
     * are cleared only when a timer exists.
     */
    private static void stopTimerTask(Context context) {
        timerStopped = true;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            if (startIntent != null) {
                startIntent
                        .setAction("com.quasania.locker.intent.action.stop_lock_service");
            }
        }
    }

    /**
     * Built once with flags 0 and reused, so scheduling and cancelling refer to the same
     * PendingIntent.
     */
    private static PendingIntent getStartPendingIntent(Context context) {
        if (AppLockService.startServicePendingIntent == null) {
            Intent localIntent = new Intent(context, AppLockService.class);
            localIntent
                    .setAction("com.quasania.locker.intent.action.start_lock_service");
            AppLockService.startServicePendingIntent = PendingIntent
                    .getService(context, 1193135, localIntent, 0);
        }

        return AppLockService.startServicePendingIntent;
    }

    /**
     * Type 1 carries the package to lock; the logger records each send.
     */
    private void sendLockBroadcast(String packageName) {
        Intent localIntent = new Intent("com.quasania.locker.custom.SHOW_LOCKER");
        localIntent.putExtra("packagename", packageName);
        localIntent.putExtra("type", 1);
        sendBroadcast(localIntent);
        EventLogger.log("sendB-type1", false);
    }

    /**
     * Sets every flag to true; before initLocker has run, the map is null and nothing happens.
     */
    final void enableAllLocks() {
        if (this.lockedApps != null) {
            Iterator iterator = this.lockedApps.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                entry.setValue(true);
            }
        }

    }

    /**
     * Ticks are cancelled first so no new start command revives the service. selfStopping makes
     * onDestroy broadcast service_stopped instead of rescheduling.
     */
    private void stopServiceSafely() {
        cancelScheduling(this);
        this.selfStopping = true;
        this.stopForeground(true);
        this.stopSelf();
    }

    /**
     * Must use the same API split as scheduleLockCheck so the mechanism that was started is the
     * one that gets stopped.
     */
    static void cancelScheduling(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopTimerTask(context);
        } else {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                    .cancel(getStartPendingIntent(context));
        }
    }

    /**
     * Shows the recommendation once per channel change, then stores the new channel so the same
     * channel does not show it again.
     */
    final void checkInstallChannel() {
        LockPreferences pref = new LockPreferences(this);
        int channel = DensityUtil.getChannel();
        if (channel != pref.getLastChannel()) {
            showRecommendNotification();
            pref.setLastChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as in a sticky restart by the system, is handled like a tick.
        if (intent != null && !"com.quasania.locker.intent.action.start_lock_service"
                .equals(intent.getAction())) {
            if ("com.quasania.locker.intent.action.restart_lock_service".equals(intent.getAction())) {
                if (!this.started
                        && !intent.getBooleanExtra("com.quasania.locker.intent.extra.force_restart",
                        false)) {
                    this.stopServiceSafely();
                } else {
                    this.stopServiceAndExit();
                }
            } else if ("com.quasania.locker.intent.action.stop_lock_service".equals(
                    intent.getAction())) {
                this.stopServiceSafely();
            }

            // Returned even after a stop was requested; stopSelf has already been called by then.
            return START_STICKY;
        } else {
            if (!this.started) {
                // initLocker runs once per instance; on failure the service stops and asks not to
                // be restarted.
                if (!this.initLocker()) {
                    this.stopServiceSafely();
                    return START_NOT_STICKY;
                }

                this.started = true;
            }

            // Runs on every tick, including the one that just ran initLocker.
            this.checkTopApp();
            return START_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // screenReceiver exists only if initAlarms ran, so this guard covers a service that never
        // initialised.
        if (this.screenReceiver != null) {
            this.unregisterReceiver(this.screenReceiver);
        }
        if (this.foregroundMode) {
            this.stopForeground(true);
        }

        // A requested exit re-arms every lock and restarts the ticks, which start the service
        // again. The early return leaves selfStopping as it is.
        if (this.stopRequested) {
            this.enableAllLocks();
            startScheduling(this);
            this.stopRequested = false;
            return;
        }
        // Any stop not made by stopServiceSafely, such as one by the system, reschedules the ticks
        // so monitoring resumes.
        if (!this.selfStopping) {
            startScheduling(this);
        } else {
            Intent intent = new Intent(
                    "com.quasania.locker.intent.action.service_stopped");
            intent.addCategory("com.quasania.locker.intent.category.service_start_stop_event");
            this.sendBroadcast(intent);
        }
        // 这时候需要重置停止变量
        this.selfStopping = false;
    }

    /**
     * Sets the flag before stopSelf so onDestroy sees it.
     */
    private void stopServiceAndExit() {
        this.stopRequested = true;
        this.stopSelf();
    }

    /**
     * 显示推荐通知栏
     */
    private void showRecommendNotification() {

        // 获取PendingIntent
        Intent mainIntent = new Intent(this, RecommendActivity.class);
        // RecommendActivity receives the extra action=dismiss.
        mainIntent.putExtra("action", "dismiss");
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0,
                mainIntent, 0x00000000);
        NotificationHelper.getInstance(AppLockService.this).showNotification(
                this, R.drawable.ic_launcher, R.drawable.icon_about,
                getString(R.string.pref_notif_titcker_text),
                getString(R.string.pref_notif_content_info),
                getString(R.string.pref_notif_content_title),
                getString(R.string.pref_notif_content_text), mainPendingIntent,
                R.string.application_name);
    }

    Context appContext;

    final int getUsedDay() {
        // Reads used_day from the installchannelrecoder file, 0 if absent; appContext must already
        // have been set by onCreate.
        return this
                .appContext
                .getSharedPreferences("installchannelrecoder",
                        Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS).getInt("used_day", 0);
    }

    /**
     * 这个是版本更新检测
     */
    final boolean checkForUpdate() {

        // The check runs on a new thread, and the method returns updateAvailable at once, so the
        // value comes from an earlier run; the new result arrives later through the handler.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    updateManager = new UpdateManager(
                            AppLockService.this,
                            LockPreferences.getDefault(AppLockService.this));
                    if (updateManager.shouldShowUpdate()) {
                        String updateDesc = "";
                        int c = 20;
                        // Asks for the description up to 20 times while it is still empty; if all
                        // 20 are empty, nothing is stored or shown.
                        while ("".equals(updateDesc) && c > 0) {
                            updateDesc = updateManager.getUpdateInfo().getDescription();
                            c--;
                        }

                        if (!"".equals(updateDesc)) {
                            prefs.putValue("updatedesc", updateDesc);
                            prefs.commit();
                            // Message 888 reaches handleMessage on the main thread and shows the
                            // update notification; 666 falls through to its default branch.
                            handler.sendEmptyMessage(888);
                            updateAvailable = true;
                        }
                    } else {
                        handler.sendEmptyMessage(666);
                        updateAvailable = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();

        return updateAvailable;
    }

    boolean updateAvailable;

    /**
     * 版本检测的报警服务
     */
    private void scheduleVersionCheck() {
        // First fires one day after now, then daily, with request code 11. initAlarms arms the
        // same action with request code 10, and request codes are part of a PendingIntent's
        // identity, so both alarms exist.
        AlarmManager localAlarmManager = (AlarmManager) this
                .getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent("com.quasania.locker.intent.action.version_update_check");
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 11,
                localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long updateInterval = AlarmManager.INTERVAL_DAY;
        long triggerTime = System.currentTimeMillis() + dayMillis;
        localAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime,
                updateInterval, localPendingIntent);
    }

    /**
     * One receiver handles screen on and off and both alarm broadcasts; onDestroy unregisters it.
     */
    private void registerScreenReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.quasania.locker.intent.action.version_update_check");
        localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        localIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        localIntentFilter.addAction("com.quasania.locker.intent.action.start_recommend_alarm");
        this.screenReceiver = new LockStateReceiver(this);
        this.registerReceiver(this.screenReceiver, localIntentFilter);
    }

    /**
     * Runs only from initLocker, so the receiver and this daily alarm exist only after a
     * successful start.
     */
    private void initAlarms() {
        this.registerScreenReceiver();
        this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent(
                "com.quasania.locker.intent.action.version_update_check");
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 10,
                localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long updateInterval = AlarmManager.INTERVAL_DAY;
        long triggerTime = System.currentTimeMillis() + dayMillis;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime,
                updateInterval, localPendingIntent);
    }

    // Version Notification
    public void showUpdateNotification() {
        // Opens VersionUpdateActivity; 1001 is the last argument passed to the helper.
        Intent updateIntent = new Intent(this, VersionUpdateActivity.class);
        PendingIntent updatePendingIntent = PendingIntent.getActivity(this, 0,
                updateIntent, 0);
        NotificationHelper.getInstance(this).showNotification(
                this, R.drawable.ic_launcher, R.drawable.icon_about,
                getString(R.string.pref_def_update_ticker),
                getString(R.string.pref_def_update_ticker),
                getString(R.string.pref_def_update_content_title),
                getString(R.string.pref_def_update_content_text),
                updatePendingIntent, 1001);
    }

    /**
     * Packages that are not locked are ignored, so unlockApp cannot add new entries.
     */
    public void unlockPackage(String packageName) {
        if (this.lockedApps.containsKey(packageName)) {
            this.lockedApps.put(packageName, false);
        }

    }

    /**
     * Like unlockPackage, this touches existing keys only.
     */
    void lockPackage(String packageName) {
        if (this.lockedApps.containsKey(packageName)) {
            this.lockedApps.put(packageName, true);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only 888 has an action; returning false lets the handler's own processing continue.
        switch (msg.what) {
            case 888:
                showUpdateNotification();
                break;
            default:
                break;
        }
        return false;
    }
}

package com.quasania.locker.version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.locker.lock.AppLockService;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.ui.DownloadDialog;
import com.quasania.locker.ui.VersionUpdateActivity;
import com.quasania.report.UsageReporter;
import com.quasania.server.StandInServer;
import com.quasania.update.UpdateManager;
import com.quasania.util.DensityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The maker's server jobs against the stand-in: the update check, its notification, the update
 * screen and the download; version deprecation; the daily usage report.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInServer server = new StandInServer();
    private ServiceController<AppLockService> service;

    @Before
    public void startServer() throws Exception {
        server.start();
        System.setProperty("quasania.server", server.baseUrl());
    }

    @After
    public void stopAll() {
        if (service != null) {
            service.get().onStartCommand(new Intent(app, AppLockService.class)
                    .setAction("com.quasania.locker.intent.action.stop_lock_service"), 0, 2);
            service.destroy();
        }
        System.clearProperty("quasania.server");
        server.stop();
    }

    /** A password lock is set up and the lock service started, as after the first start. */
    private void startLockService() {
        new LockPreferences(app).putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password)
                .putString(R.string.pref_key_password, "1234").commit();
        service = Robolectric.buildService(AppLockService.class, new Intent(app, AppLockService.class)
                .setAction("com.quasania.locker.intent.action.start_lock_service")).create().startCommand(0, 1);
    }

    /** Idles the main looper until the condition holds, for at most 5 s. */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** Opens the update screen and waits until its worker has the update. */
    private VersionUpdateActivity openUpdateScreen(Intent intent) throws Exception {
        VersionUpdateActivity activity = Robolectric.buildActivity(VersionUpdateActivity.class, intent).setup().get();
        final TextView update = (TextView) activity.findViewById(R.id.txt_version_update);
        final TextView description = (TextView) activity.findViewById(R.id.txt_update_description);
        // the button starts enabled: the description shows first, then the worker enables it
        assertTrue(await(() -> description.length() > 0 && update.isEnabled()));
        return activity;
    }

    @Test
    public void updateCheckNotifiesAndDownloadsTheRelease() throws Exception {
        byte[] apk = new byte[3000];
        new Random(7).nextBytes(apk);
        File release = tmp.newFile("locker-2.apk");
        Files.write(release.toPath(), apk);
        server.setRelease(2, "Version 2", "Faster unlocking", false, false, release);
        // a manager made without a dialog provider, as the lock service's is, starts no download
        new UpdateManager(app, LockPreferences.getDefault(app)).startUpdate();
        assertNull(ShadowDialog.getLatestDialog());
        startLockService();

        // the daily alarm of the running service
        app.sendBroadcast(new Intent("com.quasania.locker.intent.action.version_update_check"));
        final NotificationManager nm = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertTrue(await(() -> shadowOf(nm).getNotification(1001) != null));
        assertEquals("Faster unlocking", new LockPreferences(app).getString("updatedesc"));
        Notification notification = shadowOf(nm).getNotification(1001);

        VersionUpdateActivity activity = openUpdateScreen(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("Faster unlocking",
                ((TextView) activity.findViewById(R.id.txt_update_description)).getText().toString());
        activity.findViewById(R.id.txt_version_update).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);
        assertTrue(await(() -> !dialog.isShowing()));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.update_progress)).getProgress());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(apk, Files.readAllBytes(new File(downloads, "nextVersion.apk").toPath()));
    }

    @Test
    public void storeReleaseOpensTheStoreAndRefusalOffersNone() throws Exception {
        // no release: the server refuses the check
        UpdateManager none = new UpdateManager(app, LockPreferences.getDefault(app));
        assertFalse(none.getUpdateInfo().isUpdatable());
        assertFalse(none.shouldShowUpdate());

        server.setRelease(2, "Version 2", "In the store", true, true, null);
        VersionUpdateActivity activity = openUpdateScreen(new Intent(app, VersionUpdateActivity.class));
        // no stored description: the screen shows the one it fetched
        assertEquals("In the store",
                ((TextView) activity.findViewById(R.id.txt_update_description)).getText().toString());
        activity.findViewById(R.id.txt_version_update).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.quasania.locker", store.getDataString());
    }

    @Test
    public void deprecatedVersionNeedsUpdateFromTheDeprecationTime() throws Exception {
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        final SharedPreferences status = app.getSharedPreferences("com.quasania.update", 0);
        UpdateChecker checker = new UpdateChecker(app);
        // boot schedules the periodic query
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, Receiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm query = alarms.getNextScheduledAlarm();
        assertEquals("com.quasania.locker.version.intent.action.query_server",
                shadowOf(query.operation).getSavedIntent().getAction());

        final long future = System.currentTimeMillis() + 86400000L;
        server.setMinimumVersion(version + 1, future);
        query.operation.send();
        assertTrue(await(() -> status.getLong("com.quasania.update.deprecation_time", 0) == future));
        assertEquals(-2, checker.getUpdateStatus());
        assertFalse(checker.isUpdateNeeded());

        final long past = System.currentTimeMillis() - 1000;
        server.setMinimumVersion(version + 1, past);
        query.operation.send();
        assertTrue(await(() -> status.getLong("com.quasania.update.deprecation_time", 0) == past));
        assertTrue(checker.isUpdateNeeded());
    }

    @Test
    public void screenOffReportsTheDayOfUse() throws Exception {
        final SharedPreferences channel = app.getSharedPreferences("installchannelrecoder", 0);
        startLockService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(await(() -> channel.getInt("used_day", 0) == DensityUtil.getCurrentDay()));
        assertEquals(1, server.getReports().size());

        // a report the server does not take is not stored
        channel.edit().remove("used_day").commit();
        server.stop();
        new UsageReporter(app).report();
        assertFalse(channel.contains("used_day"));
    }
}

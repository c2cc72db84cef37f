package com.quasania.locker.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasania.locker.AppLockServiceStub;
import com.quasania.locker.IAppLockService;
import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.ui.LockViewActivity;
import com.quasania.locker.ui.SettingsActivity;
import com.quasania.pref.SingleChoiceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsBootUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppLockService.cancelScheduling(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Boot starts the lock service's polling only when a switch lock is enabled. */
    @Test
    public void bootStartsLockServiceOnlyWithSwitchLock() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(AppLockService.timer);

        LockPreferences.getDefault(app).edit()
                .putString(app.getString(R.string.pref_key_lock_switches), "switchname_wifi").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = null;
        for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.quasania.locker.intent.action.start_lock_service", started.getAction());
    }

    /** With a pattern lock set up, starts AppLockService as its timer does. */
    private AppLockService startLockService() {
        new LockPreferences(app).putString(R.string.pref_key_pattern, "\0\1\2\5")
                .putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern).commit();
        Intent start = new Intent(app, AppLockService.class).setAction("com.quasania.locker.intent.action.start_lock_service");
        return Robolectric.buildService(AppLockService.class, start).create().startCommand(0, 1).get();
    }

    private static void click(SettingsActivity activity, int keyRes) {
        ListView list = activity.getListView();
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == activity.findPreference(activity.getString(keyRes))) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private boolean stored(int keyRes) {
        return LockPreferences.getDefault(app).getBoolean(app.getString(keyRes), false);
    }

    /**
     * The delay checkboxes reach the bound AppLockService and are stored; the changelog shows its
     * dialog; the lock type dialog preselects the current type and re-creates the lock with the
     * chosen one.
     */
    @Test
    public void settingsReachLockService() {
        AppLockService service = startLockService();
        assertNotNull(service.lockedApps);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppLockService.class),
                service.onBind(null));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        assertNotNull(activity.lockService);

        click(activity, R.string.pref_key_delay_screenoff);
        assertTrue(service.delayScreenOff);
        assertTrue(stored(R.string.pref_key_delay_screenoff));
        CheckBoxPreference delayStatus = (CheckBoxPreference) activity.findPreference(
                activity.getString(R.string.pref_key_delay_status));
        assertFalse(delayStatus.isEnabled());
        click(activity, R.string.pref_key_delay_screenoff);
        assertFalse(service.delayScreenOff);
        assertFalse(stored(R.string.pref_key_delay_screenoff));

        click(activity, R.string.pref_key_delay_status);
        assertEquals(180000, service.delayMillis);
        assertTrue(stored(R.string.pref_key_delay_status));
        click(activity, R.string.pref_key_delay_status);
        assertEquals(0, service.delayMillis);
        click(activity, R.string.pref_key_hide_draw_path);
        assertTrue(stored(R.string.pref_key_hide_draw_path));
        // both pattern locks, this app's and the overlay of another app, now hide the drawn path
        LockViewActivity lock = Robolectric.buildActivity(LockViewActivity.class,
                new Intent(app, LockViewActivity.class).setAction(LockService.ACTION_COMPARE)).setup().get();
        assertTrue((Boolean) ReflectionHelpers.getField(lock.findViewById(R.id.patternView), "stealth"));
        Robolectric.buildService(LockService.class, LockService.createIntent(app, "com.example.mail")).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View overlay = windows.get(windows.size() - 1);
        assertTrue((Boolean) ReflectionHelpers.getField(overlay.findViewById(R.id.patternView), "stealth"));
        click(activity, R.string.pref_key_delay_powerapplock);
        assertTrue(stored(R.string.pref_key_delay_powerapplock));

        click(activity, R.string.pref_key_changelog);
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        changelog.dismiss();

        click(activity, R.string.pref_key_lock_type);
        SingleChoiceDialog lockType = (SingleChoiceDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, lockType.getSelectedIndex());
        ((ListView) lockType.findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
        idle();
        Intent create;
        do {
            create = shadowOf(app).getNextStartedActivity();
        } while (create != null && !LockViewActivity.createAction.equals(create.getAction()));
        LockConfig options = (LockConfig) create.getSerializableExtra(LockService.class.getName() + ".extra.options");
        assertEquals(1, options.lockMode);
    }

    /** A bound service that has not started polling still takes the delay option and the lock type. */
    @Test
    public void boundServiceTakesOptionsBeforeItPolls() throws Exception {
        AppLockService service = Robolectric.buildService(AppLockService.class).create().get();
        IAppLockService binder = AppLockServiceStub.asInterface(service.onBind(null));
        binder.setDelayStatus(true);
        binder.setDelayStatus(false);
        assertEquals(0, service.delayMillis);
        assertFalse(stored(R.string.pref_key_delay_status));
        binder.setLockMode(R.string.pref_val_lock_type_password);
        assertEquals(1, new LockPreferences(app).getLockMode());
    }

    /** The recommend alarm notifies once after an install without a referrer, then only on a channel change. */
    @Test
    public void recommendAlarmNotifiesOnceForTheInstallChannel() {
        startLockService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent("com.quasania.locker.intent.action.start_recommend_alarm"));
        idle();
        assertNotNull(shadowOf(nm).getNotification(R.string.application_name));
        nm.cancelAll();
        app.sendBroadcast(new Intent("com.quasania.locker.intent.action.start_recommend_alarm"));
        idle();
        assertNull(shadowOf(nm).getNotification(R.string.application_name));
    }

    /** Clicks the preference, then the dialog's row; returns the activity the choice started. */
    private Intent choose(SettingsActivity activity, int keyRes, int row) {
        click(activity, keyRes);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, row, row);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Settings -> Language: the restarted Settings screen and then the lock screen (Settings ->
     * Lock type -> Pattern) show the chosen language's texts.
     */
    @Test
    public void languageChoiceTranslatesSettingsAndLockScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String[][] expected = {{"設定", "語言", "鎖定類型", "建立圖形", "請至少連接 3 個點"},
                {"Settings", "Language", "Lock type", "Create pattern", "Connect at least 3 dots"}};
        for (int row = 0; row < 2; row++) {
            Intent restart = choose(settings, R.string.pref_key_change_language, row);
            assertTrue(restart.getBooleanExtra("langchanged", false));
            settings = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
            Intent create = choose(settings, R.string.pref_key_lock_type, 1);
            Activity lock = Robolectric.buildActivity(LockViewActivity.class, create).setup().get();
            assertArrayEquals(expected[row], new String[] {
                    ((TextView) settings.findViewById(R.id.customized_title)).getText().toString(),
                    settings.findPreference(settings.getString(R.string.pref_key_change_language)).getTitle().toString(),
                    settings.findPreference(settings.getString(R.string.pref_key_lock_type)).getTitle().toString(),
                    ((TextView) lock.findViewById(R.id.lock_tv_title)).getText().toString(),
                    ((TextView) lock.findViewById(R.id.lock_tv_footer)).getText().toString()});
        }
    }

    /**
     * A version the server deprecated (as version.Receiver stores it) makes AppLockService show
     * the update notification and stop instead of locking.
     */
    @Test
    public void deprecatedVersionBlocksLockService() throws Exception {
        long now = System.currentTimeMillis();
        app.getSharedPreferences("com.quasania.update", 0).edit()
                .putInt("com.quasania.update.version",
                        app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode)
                .putBoolean("com.quasania.update.deprecated", true)
                .putLong("com.quasania.update.server_time", now)
                .putLong("com.quasania.update.deprecation_time", now - 1000).commit();
        AppLockService service = startLockService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(13011));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.lockedApps);
    }
}

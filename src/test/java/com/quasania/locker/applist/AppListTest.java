package com.quasania.locker.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's app list: grouping, order and toggling a lock.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /** Installs a package with one launcher activity, as a launcher finds it. */
    static void installLauncherApp(Context context, String packageName, String label) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, filter);
    }

    private static List<String> titles(TextColorizer list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((AppEntry) list.getItem(i)).title);
        }
        return titles;
    }

    @Test
    public void groupsOrdersAndTogglesLocks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        installLauncherApp(activity, "com.whatsapp", "WhatsApp");   // in the important table
        installLauncherApp(activity, "com.android.settings", "Settings");
        installLauncherApp(activity, "org.example.notes", "Notes");
        installLauncherApp(activity, "org.example.maps", "Maps");
        installLauncherApp(activity, "org.example.camera", "Camera");
        LockPreferences.getPreferences(activity).edit().putBoolean("org.example.notes", true).commit();

        TextColorizer list = new TextColorizer(activity);
        final List<Boolean> events = new ArrayList<Boolean>();
        list.setListener(new OnListEventListener() {
            @Override
            public void onSelectionChanged(boolean show) {
                events.add(show);
            }

            @Override
            public void onDataReady() {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (list.getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(activity.getString(R.string.applist_tit_entrance),
                activity.getString(R.string.entrance_label_name_selfie),
                activity.getString(R.string.applist_tit_important), "WhatsApp",
                activity.getString(R.string.applist_tit_system), "Settings",
                activity.getString(R.string.applist_tit_apps), "Notes", "Camera", "Maps"), titles(list));
        assertTrue(((AppEntry) list.getItem(7)).selected);

        AppEntry maps = (AppEntry) list.getItem(9);
        list.toggleEntry(maps);
        assertTrue(LockPreferences.getLockedPackages(activity).contains("org.example.maps"));
        assertEquals(Arrays.asList(true), events);
        list.refresh();
        assertEquals(Arrays.asList("Maps", "Notes", "Camera"), titles(list).subList(7, 10));

        list.toggleEntry(maps);
        assertFalse(LockPreferences.getLockedPackages(activity).contains("org.example.maps"));
        assertTrue(LockPreferences.getLockedPackages(activity).contains("org.example.notes"));
    }
}

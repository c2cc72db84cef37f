package com.quasania.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.quasania.locker.R;
import com.quasania.locker.applist.AppEntry;
import com.quasania.locker.applist.AppListAdapter;
import com.quasania.locker.applist.RecommendGroup;
import com.quasania.locker.prefs.LockPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The recommended apps screen: cards by type, lock all / unlock all, a tapped app, confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    private static void install(Context context, String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static List<String> labels(RecommendGroup group) {
        List<String> labels = new ArrayList<String>();
        for (Object entry : group.getApps()) {
            labels.add(((AppEntry) entry).title + (((AppEntry) entry).selected ? "+" : ""));
        }
        return labels;
    }

    @Test
    public void cardsLockAllUnlockAllAndConfirm() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.whatsapp", "WhatsApp");                  // type 1
        install(context, "com.facebook.katana", "Facebook");          // type 1
        install(context, "com.tencent.mm", "WeChat");                  // type 1, already locked
        install(context, "com.google.android.gm", "Gmail");           // type 2
        install(context, "com.android.settings", "Settings");         // system
        install(context, "org.example.notes", "Notes");                // not recommended
        LockPreferences.getPreferences(context).edit().putBoolean("com.tencent.mm", true).commit();

        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ListView cards = (ListView) activity.findViewById(R.id.lv_container);
        AppListAdapter adapter = (AppListAdapter) cards.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(1, adapter.getGroup(0).getType());
        assertEquals(0, adapter.getGroup(1).getType());
        assertEquals(2, adapter.getGroup(2).getType());
        assertEquals(Arrays.asList("Settings+"), labels(adapter.getGroup(1)));

        View card = adapter.getView(2, null, cards);
        assertEquals(Arrays.asList("Gmail+"), labels(adapter.getGroup(2)));
        card.findViewById(R.id.unlock_all).performClick();
        assertEquals(Arrays.asList("Gmail"), labels(adapter.getGroup(2)));
        card.findViewById(R.id.lock_all).performClick();
        assertEquals(Arrays.asList("Gmail+"), labels(adapter.getGroup(2)));

        card = adapter.getView(0, null, cards);
        List<String> social = labels(adapter.getGroup(0));
        assertTrue(social.containsAll(Arrays.asList("Facebook+", "WhatsApp+")) && social.size() == 2);
        GridView grid = (GridView) card.findViewById(R.id.imp_list);
        int whatsApp = social.indexOf("WhatsApp+");
        grid.performItemClick(grid.getAdapter().getView(whatsApp, null, grid), whatsApp, whatsApp);
        social.set(whatsApp, "WhatsApp");
        adapter.getView(0, null, cards);   // the card scrolled back into view keeps the choice
        assertEquals(social, labels(adapter.getGroup(0)));

        activity.findViewById(R.id.ib_confirm).performClick();
        assertTrue(activity.isFinishing());
        Set<String> locked = LockPreferences.getLockedPackages(context);
        long end = System.currentTimeMillis() + 5000;
        while (!locked.contains("com.google.android.gm") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            locked = LockPreferences.getLockedPackages(context);
        }
        assertEquals(4, locked.size());
        assertTrue(locked.containsAll(Arrays.asList("com.facebook.katana", "com.google.android.gm",
                "com.android.settings", "com.tencent.mm")));
        assertFalse(locked.contains("com.whatsapp"));
    }
}

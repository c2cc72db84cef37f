package com.quasania.locker;

import static com.quasania.locker.lock.AppLockJobTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.AdRotator;
import com.facebook.ads.MediaType;
import com.facebook.ads.NativeAd;
import com.quasania.locker.lock.LockService;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.ui.LockViewActivity;
import com.quasania.locker.util.LockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.EnumSet;
import java.util.List;

/**
 * Ads cached through the ad client for the lock screen of other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsCacheTest {

    private static void tap(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tap(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The overlay of a locked app in front, as LockerOperatorReceiver starts it on SHOW_LOCKER. */
    private static View lockOverlay(ApplicationEX app) {
        app.sendBroadcast(new Intent("com.quasania.locker.custom.SHOW_LOCKER").putExtra("type", 1)
                .putExtra("packagename", "com.example.mail"));
        ShadowLooper.idleMainLooper();
        Intent compare;
        do {
            compare = shadowOf(app).getNextStartedService();
        } while (!compare.getComponent().getClassName().equals(LockService.class.getName()));
        Robolectric.buildService(LockService.class, compare).create().startCommand(0, 1);
        return windows(app).get(windows(app).size() - 1);
    }

    private static List<View> windows(ApplicationEX app) {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void lockScreenTakesACachedAdAndNoFillClearsTheCache() throws Exception {
        ApplicationEX app = (ApplicationEX) RuntimeEnvironment.getApplication();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertTrue(LockUtils.isNetworkAvailable(app));

        app.loadAds();
        for (long end = System.currentTimeMillis() + 5000; app.loadingAds && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(3, app.adList.size());
        assertTrue(app.lastAdsTime > 0);

        // the password lock shown for another app takes the first cached ad; unlocking uses it up
        new LockPreferences(app).putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password)
                .putString(R.string.pref_key_password, "1234").commit();
        NativeAd first = app.getAd();
        LockViewActivity lock = Robolectric.buildActivity(LockViewActivity.class,
                new Intent(app, LockViewActivity.class).setAction(LockViewActivity.compareAction)
                        .putExtra(LockViewActivity.extraTargetPackage, "com.example.mail")).setup().get();
        assertEquals(3, app.adList.size());
        assertEquals(first.getTitle(), ((TextView) lock.findViewById(R.id.ad_title)).getText().toString());
        for (String digit : new String[] {"1", "2", "3", "4"}) {
            tap(lock.findViewById(R.id.passwordView), digit);
        }
        assertTrue(lock.isFinishing());
        assertEquals(2, app.adList.size());
        assertNotSame(first, app.getAd());
        assertNotNull(app.getAd());

        // so does the overlay of a locked app in front: it shows the ad's title, and the unlock uses it up
        NativeAd second = app.getAd();
        View overlay = lockOverlay(app);
        assertEquals(second.getTitle(), ((TextView) overlay.findViewById(R.id.ad_title)).getText().toString());
        assertTrue(second.getTitle().startsWith("Ad "));
        press((ViewGroup) overlay.findViewById(R.id.passwordView), "1", "2", "3", "4");
        assertFalse(windows(app).contains(overlay));
        assertEquals(1, app.adList.size());
        assertNotSame(second, app.getAd());
        // with the cache empty it shows no ad and still unlocks
        app.adList.clear();
        overlay = lockOverlay(app);
        assertNull(overlay.findViewById(R.id.ad_title));
        press((ViewGroup) overlay.findViewById(R.id.passwordView), "1", "2", "3", "4");
        assertFalse(windows(app).contains(overlay));

        // an empty placement is a no-fill: the cache is dropped
        app.loadingAds = true;
        app.adManager = new AdRotator(app, "YOUR_PLACEMENT_ID", 0);
        app.adManager.setListener(new AdsCacheListener(app));
        app.adManager.load(EnumSet.of(MediaType.ICON, MediaType.IMAGE));
        assertEquals(0, app.adList.size());
        assertFalse(app.loadingAds);
    }
}

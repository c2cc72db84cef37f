package com.quasania.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.ads.AdRotator;
import com.facebook.ads.MediaType;
import com.facebook.ads.NativeAd;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.ui.LockViewActivity;
import com.quasania.locker.util.LockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.EnumSet;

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
        for (String digit : new String[] {"1", "2", "3", "4"}) {
            tap(lock.findViewById(R.id.passwordView), digit);
        }
        assertTrue(lock.isFinishing());
        assertEquals(2, app.adList.size());
        assertNotSame(first, app.getAd());
        assertNotNull(app.getAd());

        // an empty placement is a no-fill: the cache is dropped
        app.loadingAds = true;
        app.adManager = new AdRotator(app, "YOUR_PLACEMENT_ID", 0);
        app.adManager.setListener(new AdsCacheListener(app));
        app.adManager.load(EnumSet.of(MediaType.ICON, MediaType.IMAGE));
        assertEquals(0, app.adList.size());
        assertFalse(app.loadingAds);
    }
}

package com.quasania.locker.rating;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quasania.rating.AppRater;
import com.quasania.rating.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the rating prompt is due: 5 launches, 3 days since install, a day since the last reminder,
 * and not turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Moves a stored date of the rating state the given number of days into the past. */
    private static void daysAgo(Context context, String key, double days) {
        context.getSharedPreferences("com.quasania.rating", Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis() - (long) (days * DAY)).commit();
    }

    @Test
    public void promptThresholds() {
        Context context = RuntimeEnvironment.getApplication();
        AppRater rater = AppRater.getInstance();
        for (int i = 0; i < 4; i++) {
            rater.recordLaunch(context);
        }
        assertFalse(rater.shouldShowRate(context));          // installed just now
        daysAgo(context, "install_date", 4);
        assertFalse(rater.shouldShowRate(context));          // 4 launches
        rater.recordLaunch(context);
        assertTrue(rater.shouldShowRate(context));
        daysAgo(context, "install_date", 2.9);
        assertFalse(rater.shouldShowRate(context));
        daysAgo(context, "install_date", 3.1);
        assertTrue(rater.shouldShowRate(context));

        RateDialog.setRemindDate(context);                   // "later" pressed just now
        assertFalse(rater.shouldShowRate(context));
        daysAgo(context, "remind_date", 1.1);
        assertTrue(rater.shouldShowRate(context));

        RateDialog.setShowAgain(context, false);             // rated or "never"
        assertFalse(rater.shouldShowRate(context));
    }
}

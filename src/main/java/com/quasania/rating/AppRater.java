package com.quasania.rating;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import java.util.Date;

/**
 * Use this in onCreate of your main activity to help rating your app from your users
 *
 */
public class AppRater {
    /**
     * There is one shared instance, so a setter changes the behaviour for every caller. Setters
     * return it for chaining.
     */
    private static final AppRater INSTANCE = new AppRater();
    private Application application;
    private int installDaysThreshold = 3;
    private int launchCountThreshold = 5;
    private int postponeDays = 3;
    private int daysBetweenPrompts = 1;
    private int promptLimit = -1;
    private boolean showCancelButton = true;
    private RatingCallback listener;
    private boolean forceShow = false;

    private AppRater() {
    }

    public static AppRater getInstance() {
        return INSTANCE;
    }

    private boolean hasElapsedDays(long startTime, int daysElapsed) {
        long now = new Date().getTime();
        // The 24L makes the product a long; in int arithmetic it would overflow beyond about 24
        // days. For 3 days: 3 × 86,400,000 = 259,200,000 ms.
        long daysElapsedInMillis = daysElapsed * 24L * 60 * 60 * 1000;      // Number of milliseconds in daysElapsed days
        // Reaching the threshold exactly counts as elapsed. With zero days this is true unless
        // startTime lies in the future.
        return now - startTime >= daysElapsedInMillis;                      // Current time is more than milliseconds of daysElapsed
    } /* hasElapsedDays() */

    private boolean hasLaunchThresholdReached(Context context) {
        long numLaunches = RateDialog.getLaunchCount(context);
        return numLaunches >= launchCountThreshold;
    } /* hasLaunchThresholdReached() */

    private boolean hasInstallThresholdElapsed(Context context) {
        long firstLaunchDate = RateDialog.getInstallDate(context);
        return hasElapsedDays(firstLaunchDate, installDaysThreshold);
    } /* hasInstallThresholdElapsed() */

    private boolean hasPromptIntervalElapsed(Context context) {
        long lastPromptDate = RateDialog.getRemindDate(context);
        return hasElapsedDays(lastPromptDate, daysBetweenPrompts);
    } /* hasPromptIntervalElapsed() */

    public AppRater setInstallDaysThreshold(int installDaysThreshold) {
        this.installDaysThreshold = installDaysThreshold;
        return this;
    }

    public AppRater setLaunchCountThreshold(int launchCountThreshold) {
        this.launchCountThreshold = launchCountThreshold;
        return this;
    }

    /**
     * Must be an ApplicationEX or null. RatingDialog casts it and throws ClassCastException for
     * any other Application type.
     */
    public AppRater setApplication(Application application) {
        this.application = application;
        return this;
    }

    /**
     * Registers an app launch.
     */
    public AppRater recordLaunch(Context context) {
        // Record the install date on the first launch
        if (RateDialog.isFirstLaunch(context)) {
            // The install date is stored only once, while the counter below grows on every call,
            // the first one included.
            RateDialog.setInstallDate(context);
        } /* if */

        // Increment the launch counter
        RateDialog.setLaunchCount(context, RateDialog.getLaunchCount(context) + 1);

        // Return AppRater object
        return this;
    } /* recordLaunch() */

    public AppRater setListener(RatingCallback listener) {
        this.listener = listener;
        return this;
    }

    public AppRater setShowCancelButton(boolean show) {
        this.showCancelButton = show;
        return this;
    } /* setShowCancelButton() */

    public boolean showRateIfNeeded(Activity activity) {
        // forceShow bypasses every check, including a disabled rating.
        if (forceShow || shouldShowRate(activity)) {
            showRateDialog(activity);
            return true;
        } /* if */

        return false;
    } /* showRateIfNeeded() */

    public AppRater setForceShow(boolean force) {
        forceShow = force;
        return this;
    }

    public void showRateDialog(final Activity activity) {
        Dialog dialog = new RatingDialog(activity, showCancelButton, application);
        // The dialog is not cancelable, so the back key and outside taps leave it open; only its
        // own buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Showing a dialog on a finishing activity fails for lack of a valid window. This check
        // and the catch below keep that from crashing the caller.
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.v("AppRate", exception.getMessage());
            }
        }
    }

    /**
     * Check if the rate dialog should be shown or not
     */
    public boolean shouldShowRate(Context context) {
        // Returns true only when all of these hold: rating is still enabled, the launch count is
        // at least launchCountThreshold (default 5), installDaysThreshold days (default 3) have
        // passed since install, and daysBetweenPrompts days (default 1) have passed since the last
        // reminder.
        boolean showRateDialog = false;

        // Check if the rate dialog should not be shown again
        if (!RateDialog.isRatingEnabled(context)) {
            return false;
        } /* if */

        // Check if the user has launched the app often enough
        if (hasLaunchThresholdReached(context)) {
            showRateDialog = true;
        } /* if */

        // Check if number of days since install is too low
        if (!hasInstallThresholdElapsed(context)) {
            showRateDialog = false;
        } /* if */

        // Check the time since the last dialog
        if (!hasPromptIntervalElapsed(context)) {
            showRateDialog = false;
        }

        return showRateDialog;
    }
}

package com.quasania.rating;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The rating prompt's state, kept in one preferences file: install date, launch count, the date
 * and count of the last reminder, and whether the prompt may still be shown.
 */
public final class RateDialog {
    private static final String PREF_FILE = "com.quasania.rating";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_REMIND_COUNT = "remind_count";
    private static final String KEY_SHOW_AGAIN = "show_again";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * True until setInstallDate has stored the install date.
     */
    public static boolean isFirstLaunch(Context context) {
        return !getPreferences(context).contains(KEY_INSTALL_DATE);
    }

    public static void setInstallDate(Context context) {
        getPreferences(context).edit().putLong(KEY_INSTALL_DATE, new Date().getTime()).commit();
    }

    public static long getInstallDate(Context context) {
        return getPreferences(context).getLong(KEY_INSTALL_DATE, 0);
    }

    public static long getLaunchCount(Context context) {
        return getPreferences(context).getLong(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, long launchCount) {
        getPreferences(context).edit().putLong(KEY_LAUNCH_COUNT, launchCount).commit();
    }

    /**
     * 0 when no reminder was ever postponed.
     */
    public static long getRemindDate(Context context) {
        return getPreferences(context).getLong(KEY_REMIND_DATE, 0);
    }

    /**
     * Stores now as the date of the last reminder.
     */
    public static void setRemindDate(Context context) {
        getPreferences(context).edit().putLong(KEY_REMIND_DATE, new Date().getTime()).commit();
    }

    public static void setRemindCount(Context context, int remindCount) {
        getPreferences(context).edit().putInt(KEY_REMIND_COUNT, remindCount).commit();
    }

    /**
     * Lets the prompt be shown again later.
     */
    public static void resetPromptState(Context context) {
        setShowAgain(context, true);
    }

    public static void setShowAgain(Context context, boolean showAgain) {
        getPreferences(context).edit().putBoolean(KEY_SHOW_AGAIN, showAgain).commit();
    }

    public static boolean isRatingEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_SHOW_AGAIN, true);
    }

}

/*
 * Reads the last version-status reply saved by Receiver and turns it into an update verdict for
 * the installed build.
 */
package com.quasania.locker.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class UpdateChecker {
    private final Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    final int getVersionCode() {
        int verCode = 0;
        try {
            // If the package lookup fails, the result stays 0.
            verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    /**
     * Returns -1 if an update is needed, -2 if this version is deprecated, -3 otherwise.
     */
    int getUpdateStatus() {
        SharedPreferences prefs = context.getSharedPreferences("com.quasania.update", Context.MODE_PRIVATE);
        int storedVerCode = prefs.getInt("com.quasania.update.version", 0);
        // A saved reply counts only if it was answered for the version now installed. After an
        // upgrade the old reply is ignored, and the result is -3 until the next query stores a new
        // one.
        if (storedVerCode == getVersionCode()) {
            boolean deprecated = prefs.getBoolean("com.quasania.update.deprecated", false);
            long serverTime = prefs.getLong("com.quasania.update.server_time", 0);
            long deprecationTime = prefs.getLong("com.quasania.update.deprecation_time", 0);
            // All three values must be set and nonzero. For example, deprecated with server_time
            // 1000 and deprecation_time 900 gives -1; with deprecation_time 2000 it gives -2.
            if (deprecated && serverTime != 0 && deprecationTime != 0) {
                if (serverTime >= deprecationTime) {
                    return -1;
                } else {
                    return -2;
                }
            }
        }
        return -3;
    }

    public boolean isUpdateNeeded() {
        return -1 == getUpdateStatus();
    }
}

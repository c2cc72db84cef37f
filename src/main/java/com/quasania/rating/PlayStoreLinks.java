/*
 * Builds a Play Store web details link for a package name, or returns null when the name is null.
 */
package com.quasania.rating;

import android.net.Uri;

public final class PlayStoreLinks {

    public static Uri playStoreUri(String packageName) {
        if (packageName == null) {
            return null;
        }

        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }

}

package com.quasania.locker.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.quasania.locker.R;

public final class LockUtils {

    /**
     * Returns null when the package is not installed.
     */
    public static ApplicationInfo getApplicationInfo(String packageName, Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Shows the ad's title in an ad_unit layout (or a view that holds one).
     */
    public static void showAd(View adLayout, NativeAd ad) {
        ((TextView) adLayout.findViewById(R.id.ad_title)).setText(ad.getTitle());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

}

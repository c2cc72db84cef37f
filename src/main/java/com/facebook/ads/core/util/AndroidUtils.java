package com.facebook.ads.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.AdSettings;

public class AndroidUtils {

  private static final String TAG = AndroidUtils.class.getSimpleName();

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static void openUri(Context context, Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Logs the message, and shows it as a toast when the app asks for test ads.
   */
  public static void displayDebugMessage(Context context, String message) {
    Log.d(TAG, message);
    if (AdSettings.fromContext(context).isTestMode()) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }
}

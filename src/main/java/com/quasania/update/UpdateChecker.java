/*
 * Asks the update server whether a newer build exists and turns the reply into an UpdateInfo.
 * fetchUpdateInfo posts app and device details from buildParams to /api/check_update on the host
 * named by the quasania.server system property. It copies the data fields only when the reply code
 * is 0. A network or JSON error is logged, and the UpdateInfo is returned as it stands.
 */
package com.quasania.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether a new version is available.
 *
 */
class UpdateChecker {

  public static UpdateInfo fetchUpdateInfo(Context context) {
    UpdateInfo info = new UpdateInfo();
    JSONObject response;
    try {
      response = ApiClient.postData(System.getProperty("quasania.server", "http://updater.example") + "/api/check_update", buildParams(context));
      // A JSON error after some setters have run leaves those fields set on the returned object.
      if (response.getInt("code") == 0) {
        JSONObject data = response.getJSONObject("data");
        info.setUrl(data.getString("url"));
        info.setDescription(data.getString("description"));
        info.setForceUpdate(data.getBoolean("forceUpdate"));
        info.setGooglePlay(data.getBoolean("isGooglePlay"));
        info.setTitle(data.getString("title"));
        info.setUpdatable(data.getBoolean("updatable"));
      }
    } catch (JSONException e) {
      Log.v("getUpdateInfo()", "NO UPDATE!");
    } catch (IOException e) {
      Log.v("getUpdateInfo()", "NO UPDATE!");
    }
    return info;
  }

  private static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  private static Map buildParams(Context context) {
    Map params = new HashMap();
    params.put("pkg_name", context.getPackageName());
    params.put("ver", getVersionCode(context));
    params.put("os_ver", getOsVersion());
    // Put as an int, so it appears as a JSON number.
    params.put("api_level", Build.VERSION.SDK_INT);
    params.put("android_id", getAndroidId(context));
    //noinspection deprecation
    Locale locale = context.getResources().getConfiguration().locale;
    // Falls back to en_US when the configuration has no locale.
    params.put("language", (locale != null ? locale : Locale.US).toString());
    return params;
  }

  private static String getAndroidId(Context context) {
    String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    // A missing id is sent as an empty string.
    return android_id != null ? android_id : "";
  }

  private static int getVersionCode(Context context) {
    // 9999 is sent when the package lookup fails.
    int versionCode = 9999;
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionCode = pInfo.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionCode;
  }
}

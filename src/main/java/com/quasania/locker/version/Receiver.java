/*
 * Runs the periodic version check. On boot it sets a repeating alarm that broadcasts back to this
 * same receiver. Each of those broadcasts starts a background thread that posts the package name
 * and installed version code to the update server and stores the reply in shared preferences.
 * UpdateChecker later reads those preferences to decide whether an update is needed.
 */
package com.quasania.locker.version;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quasania.update.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Receiver extends BroadcastReceiver {
    /**
     * The alarm uses ELAPSED_REALTIME_WAKEUP and starts now, so the first query fires right after
     * boot and the device is woken for later ones.
     */
    private static void scheduleQueries(Context context) {
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction("com.quasania.locker.version.intent.action.query_server");
        PendingIntent pending = PendingIntent.
                getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeats every 12 hours.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HALF_DAY, pending);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only the query action and boot completion are handled; any other broadcast is ignored.
        if ("com.quasania.locker.version.intent.action.query_server".equals(intent.getAction())) {
            queryServer(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            scheduleQueries(context);
        }
    }

    private void queryServer(final Context context) {
        // The request runs on a new thread because onReceive runs on the main thread, where
        // network calls are not allowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int versionCode = new UpdateChecker(context).getVersionCode();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("pkg_name", context.getPackageName());
                params.put("ver", versionCode);
                try {
                    // The quasania.server system property can override the server base URL. The
                    // reply's data object must hold all three fields; if any is missing,
                    // getBoolean or getLong throws and nothing is stored.
                    JSONObject status = ApiClient.postData(System.getProperty("quasania.server",
                            "http://updater.example") + "/api/version_status", params).getJSONObject("data");
                    // Stored with the version code they were answered for, which UpdateChecker checks.
                    context.getSharedPreferences("com.quasania.update", Context.MODE_PRIVATE).edit()
                            .putInt("com.quasania.update.version", versionCode)
                            .putBoolean("com.quasania.update.deprecated", status.getBoolean("deprecated"))
                            .putLong("com.quasania.update.server_time", status.getLong("server_time"))
                            .putLong("com.quasania.update.deprecation_time", status.getLong("deprecation_time"))
                            .commit();
                } catch (Exception e) {
                }
            }
        }).start();
    }


}

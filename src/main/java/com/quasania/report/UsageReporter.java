package com.quasania.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasania.update.ApiClient;
import com.quasania.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the day's use to the server; a day the server took is stored as "used_day".
 */
public class UsageReporter {
    private final Context context;

    public UsageReporter(Context context) {
        this.context = context;
    }

    public void report() {
        SharedPreferences prefs = context.getSharedPreferences("installchannelrecoder",
                Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
        int day = DensityUtil.getCurrentDay();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pkg_name", context.getPackageName());
        params.put("channel", prefs.getString("channel", ""));
        params.put("day", day);
        try {
            params.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            if (ApiClient.postData(System.getProperty("quasania.server", "http://updater.example")
                    + "/api/report_usage", params).getInt("code") == 0) {
                prefs.edit().putInt("used_day", day).commit();
            }
        } catch (Exception e) {
        }
    }
}

package com.quasania.locker.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.URLDecoder;

public class InstallRefererReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER") && intent.hasExtra("referrer")) {
                String referrer = intent.getStringExtra("referrer");
                referrer = URLDecoder.decode(referrer, "UTF-8");
                String[] params = referrer.split("&");
                for (String string : params) {
                    String[] values = string.split("=");
                    if (values[0].equals("utm_source")) {
                        String source = values[1];
                    } else if (values[0].equals("channel")) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("installchannelrecoder",
                                Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS).edit();
                        editor.putString("channel", values[1]);
                        editor.putString("referrer", referrer);
                        editor.commit();
                    } else if (values[0].equals("sub_ch")) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("installchannelrecoder",
                                Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS).edit();
                        editor.putString("sub_ch", values[1]);
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}

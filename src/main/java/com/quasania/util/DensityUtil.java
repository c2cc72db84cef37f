package com.quasania.util;

import android.content.Context;

import com.quasania.locker.ApplicationEX;

import java.util.TimeZone;

public final class DensityUtil {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The install channel that InstallRefererReceiver stored, as a number (the hash of a
     * non-numeric channel name). 0 when none was stored.
     */
    public static int getChannel() {
        Context context = ApplicationEX.getAppContext();
        String channel = context == null ? null : context.getSharedPreferences("installchannelrecoder",
                Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS).getString("channel", null);
        if (channel == null) {
            return 0;
        }
        try {
            return Integer.parseInt(channel);
        } catch (NumberFormatException e) {
            return channel.hashCode();
        }
    }

    /**
     * Today as a day number: days since 1 January 1970 in local time.
     */
    public static int getCurrentDay() {
        long now = System.currentTimeMillis();
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / (24L * 60 * 60 * 1000));
    }

}

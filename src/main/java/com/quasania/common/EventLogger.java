package com.quasania.common;

import android.util.Log;

/**
 * Writes the app's events to the log.
 */
public final class EventLogger {
    private static final String TAG = "EventLogger";

    /**
     * received tells the receiving side of a broadcast (true) from the sending side (false).
     */
    public static void log(String event, boolean received) {
        Log.i(TAG, event + (received ? " received" : " sent"));
    }

}

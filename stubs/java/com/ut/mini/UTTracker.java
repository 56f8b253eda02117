/*
 * Stands in for the analytics SDK's tracker com.ut.mini.UTTracker (not served): send() writes the
 * event to the log with the app's key, channel and version, and sends nothing.
 */
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTTracker {

    private static final String TAG = "UTAnalytics";

    private final UTAnalytics mAnalytics;

    UTTracker(UTAnalytics analytics) {
        mAnalytics = analytics;
    }

    public void send(Map<String, String> event) {
        String line = "app=" + mAnalytics.appKey + " channel=" + mAnalytics.channel
                + " version=" + mAnalytics.appVersion + " " + event;
        if (mAnalytics.debug) {
            Log.d(TAG, line);
        } else {
            Log.v(TAG, line);
        }
    }
}

/*
 * Stands in for the analytics SDK's entry point com.ut.mini.UTAnalytics (not served), with only
 * the members com.selvanix.sdk.utils.UTUtil calls. Nothing is sent anywhere: the settings are
 * kept, and the default tracker writes each event to the log.
 */
package com.ut.mini;

import android.app.Application;
import android.content.Context;

import com.ut.mini.core.sign.UTBaseRequestAuthentication;

public class UTAnalytics {

    private static UTAnalytics sInstance;

    private final UTTracker mDefaultTracker = new UTTracker(this);
    boolean debug = false;
    String channel;
    String appVersion;
    String appKey;

    public static synchronized UTAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new UTAnalytics();
        }
        return sInstance;
    }

    /**
     * This stand-in never installs a crash handler, so there is nothing to turn off.
     */
    public void turnOffCrashHandler() {
    }

    /**
     * Events are logged at debug level from now on, else at verbose level.
     */
    public void turnOnDebug() {
        debug = true;
    }

    public void setContext(Context context) {
    }

    public void setAppApplicationInstance(Application application) {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRequestAuthentication(UTBaseRequestAuthentication authentication) {
        appKey = authentication.getAppKey();
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public UTTracker getDefaultTracker() {
        return mDefaultTracker;
    }
}

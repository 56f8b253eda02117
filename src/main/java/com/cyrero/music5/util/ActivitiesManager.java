package com.cyrero.music5.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the app's secondary screens, so that the home screen can close them all.
 */
public class ActivitiesManager {

    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public static synchronized void pushActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static synchronized void popActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /** Forgets every screen on the stack, finishing each one when finish is true. */
    public static synchronized void clearActivities(boolean finish) {
        if (finish) {
            for (Activity activity : new ArrayList<Activity>(sActivities)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        sActivities.clear();
    }
}

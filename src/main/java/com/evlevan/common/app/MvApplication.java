/*
 * Tracks whether any activity is visible and tells registered listeners when the app goes to the
 * background or returns. Lifecycle callbacks raise a static counter on start and resume and lower
 * it on pause and stop; reaching 0 sends appGoToBackground and reaching 1 sends
 * appComeToForeground. A screen-off broadcast also sends appGoToBackground with a null activity,
 * shutdown kills the process, and screen-on may send a lock-screen broadcast. Subclasses create
 * their singletons at the end of onCreate.
 */
package com.evlevan.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evlevan.common.djmix.MixSession;
import com.ralsadex.framework.log.NLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class MvApplication extends Application {

    /**
     * The activity argument is null when the call comes from the screen-off receiver.
     */
    public interface AppBackgroundListener {
        public void appGoToBackground(Activity firstActivityCreated);

        public void appComeToForeground(Activity firstActivityStopped);
    }

    /**
     * Iteration over this set is done inside a synchronized block on the set itself, as a
     * synchronized set requires.
     */
    private Set<AppBackgroundListener> appBgListeners = Collections.synchronizedSet(new HashSet<AppBackgroundListener>());
    /**
     * Counts starts and resumes minus pauses and stops, so one resumed activity adds 2.
     */
    protected static int totalActivitiesNum = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        MvApplication.this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                activityHidden(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityShown(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityShown(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityHidden(activity);

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        IntentFilter turnOffFilter = new IntentFilter();
        turnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        turnOffFilter.addAction(Intent.ACTION_SHUTDOWN);

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Shutdown ends this process at once; any other action here is screen-off, which
                // tells listeners the app is in the background.
                if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {

                    synchronized (appBgListeners) {
                        Iterator<AppBackgroundListener> iterator = appBgListeners.iterator();
                        while (iterator.hasNext()) {
                            AppBackgroundListener listener = iterator.next();
                            listener.appGoToBackground(null);
                        }
                    }
                }
            }
        }, turnOffFilter);

        IntentFilter turnOnFilter = new IntentFilter();
        turnOnFilter.addAction(Intent.ACTION_SCREEN_ON);

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (appBgListeners) {
                    // Only when the screen_locker_lyric preference is on and a sampler or music is
                    // playing is the lock-screen action broadcast.
                    if (sharedPreferences.getBoolean("screen_locker_lyric", false) && MixSession.isAnySamplerOrMusicPlaying()) {
                        Intent i = new Intent();
                        i.setAction("android.intent.action.ACTION_SCREEN_ON_LOCK");
                        sendBroadcast(i);
                    }
                }

            }
        }, turnOnFilter);

        // Called last, after the lifecycle callbacks and receivers are registered.
        instantiateSingletons();
    }

    abstract protected void instantiateSingletons();

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void registerAppBackgroundListener(AppBackgroundListener listener) {
        appBgListeners.add(listener);
    }

    public void unRegisterAppBackgroundListener(AppBackgroundListener listener) {
        appBgListeners.remove(listener);
    }

    public static boolean isInBackground() {
        // Also true before any activity has started, since the counter begins at 0.
        return totalActivitiesNum <= 0;
    }

    protected void activityHidden(Activity activity) {
        totalActivitiesNum--;
        NLog.i("MvApplication", "ActivityNum : " + totalActivitiesNum + " " + activity.getClass().getName());
        // Switching activities does not reach 0: with A resumed at 2, A paused gives 1, B started
        // 2, B resumed 3, A stopped 2, so no background event fires.
        if (totalActivitiesNum == 0) {
            synchronized (appBgListeners) {
                Iterator<AppBackgroundListener> iterator = appBgListeners.iterator();
                while (iterator.hasNext()) {
                    AppBackgroundListener listener = iterator.next();
                    listener.appGoToBackground(activity);
                }
            }
        }
    }

    protected void activityShown(Activity activity) {
        totalActivitiesNum++;
        NLog.i("MvApplication", "ActivityNum : " + totalActivitiesNum + " " + activity.getClass().getName());
        // Only the step up from 0 to exactly 1 notifies, so listeners hear
        // appComeToForeground when leaving the background, not on each start and resume.
        if (totalActivitiesNum == 1) {
            synchronized (appBgListeners) {
                Iterator<AppBackgroundListener> iterator = appBgListeners.iterator();
                while (iterator.hasNext()) {
                    AppBackgroundListener listener = iterator.next();
                    listener.appComeToForeground(activity);
                }
            }
        }
    }
}

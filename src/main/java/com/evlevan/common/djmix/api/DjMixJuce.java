package com.evlevan.common.djmix.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity in the foreground and shows the engine's messages on it. Only init and exit
 * reach the native JUCE library; everything else is plain Java, so it also works when no native
 * library is loaded (Android-player mode).
 */
public class DjMixJuce {

    private final Context mContext;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak, so a stopped activity that is never reported stopped can still be collected.
     */
    private WeakReference<Activity> mCurrentActivity = new WeakReference<Activity>(null);

    public DjMixJuce(Context context) {
        mContext = context;
    }

    native public void init();

    native public void exit();

    public String getApplicationName() {
        return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
    }

    public void activityStarted(Activity activity) {
        mCurrentActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Only the current activity is forgotten: another activity may already have started.
     */
    public void activityStopped(Activity activity) {
        if (mCurrentActivity.get() == activity) {
            mCurrentActivity = new WeakReference<Activity>(null);
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    /**
     * A dialog on the current activity, or a toast when no activity is started. May be called
     * from any thread.
     */
    public void showMessage(final String title, final String text) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    buildDialog(activity, title, text).show();
                } else {
                    showToast(title, text);
                }
            }
        });
    }

    /**
     * Same as showMessage, but the dialog keeps the activity's system UI flags, so an immersive
     * screen stays immersive while it shows.
     */
    public void showMessageWithSameSystemUiFlags(final String title, final String text) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    AlertDialog dialog = buildDialog(activity, title, text);
                    // The window gets the flags before it is shown, and focus only once it is up,
                    // so showing it does not bring the system bars back.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.getWindow().getDecorView().setSystemUiVisibility(
                            activity.getWindow().getDecorView().getSystemUiVisibility());
                    dialog.show();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else {
                    showToast(title, text);
                }
            }
        });
    }

    private void showToast(String title, String text) {
        Toast.makeText(mContext, title + "\n" + text, Toast.LENGTH_LONG).show();
    }

    private AlertDialog buildDialog(Activity activity, String title, String text) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

/*
 * A process-wide singleton that runs update checks and downloads. Each check reads the query on
 * the calling thread, fetches and parses it on a pool thread, and posts the result back through
 * mMainHandler, so the fields and dialogs are changed on the main thread. mChecking and mCheckId
 * allow one check at a time and let stopUpgrade void a pending answer. mDownloading allows one
 * download at a time and ties the downloader's events to it. Call setExitAppListener and
 * setUpdateConfirmer before setActivity or checkVersion: with no confirmer no dialog appears, and
 * with no listener the one-day span and the device-language query are used.
 */
package com.ralsadex.update.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.http.ContentHandler;
import com.ralsadex.framework.network.http.HttpClient;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.framework.utils.thread.TCLThreadPool;
import com.ralsadex.mie.base.update.ApkDownloader;
import com.ralsadex.mie.base.update.DownloadEvent;
import com.ralsadex.mie.base.update.URLParams;
import com.ralsadex.update.DialogUpdateConfirmer;
import com.ralsadex.update.R;
import com.ralsadex.update.base.impl.UCNormalUpdateNotify;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

/**
 * Checks the update server for a newer version of the app and downloads it.
 * <p>
 * setActivity starts the automatic check, at most once per {@link ConfigureListener#getCheckTimeSpan()}
 * (counted from the last check the server answered); it shows the confirmer's update dialog only
 * when the server offers a newer version. checkVersion is the check the user asks for: the loading
 * dialog, then the update dialog, the "latest" dialog, or a tip when the server can't be reached.
 * Taking the update downloads the package with ApkDownloader; its progress, end and failure show
 * through UCNormalUpdateNotify and go out as the DOWNLOAD_COMPLETE / DOWNLOAD_FAIL broadcasts.
 * <p>
 * The server is the setting {@link #KEY_UPDATE_URL} of the default preferences (default: string
 * update_url). Query: GET url?package=..&amp;versionCode=..[&amp;language=..]; answer: JSON
 * {"update":false} or {"update":true, "versionCode", "versionName", "description", "url", "force"}.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    public static final String KEY_UPDATE_URL = "update_url";

    public static final String ACTION_DOWNLOAD_COMPLETE = "com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE";
    public static final String ACTION_DOWNLOAD_FAIL = "com.ralsadex.account.intent.action.DOWNLOAD_FAIL";

    private static final String PREFS = "update_manager";
    private static final String KEY_LAST_CHECK = "last_check_time";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; used only while no listener is set.
     */
    private static final long DEFAULT_CHECK_SPAN = 24 * 60 * 60 * 1000L;

    /**
     * Built from the first caller's context; contexts passed to later getInstance calls are
     * ignored.
     */
    private static UpdateManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final IUpdateNotify mNotify;

    private ConfigureListener mListener;
    private DialogUpdateConfirmer mConfirmer;
    private Activity mActivity;
    private Dialog mDialog;

    /**
     * While true, any further check call is ignored, a manual one included.
     */
    private boolean mChecking;
    /** Raised by stopUpgrade, so the answer of a check that was running is dropped. */
    private int mCheckId;

    /**
     * Non-null while a package downloads: it blocks a second download, and events whose params.tag
     * is not this very object are ignored.
     */
    private NewVersionInfo mDownloading;
    /**
     * The last percentage shown, so repeated progress values are not notified again.
     */
    private int mProgress;

    public static synchronized UpdateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateManager(context);
        }
        return sInstance;
    }

    private UpdateManager(Context context) {
        // Holding the application context keeps the singleton from holding an activity; the given
        // context is used only when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mNotify = new UCNormalUpdateNotify(mContext);
        // Subscribed once per instance and never removed, so the process has one download
        // subscriber.
        NotificationCenter.defaultCenter().subscriber(DownloadEvent.class.getName(), new DownloadSubscriber());
    }

    public void setExitAppListener(ConfigureListener listener) {
        mListener = listener;
    }

    public void setUpdateConfirmer(DialogUpdateConfirmer confirmer) {
        mConfirmer = confirmer;
    }

    /** The automatic check, shown on activity; skipped while the last answered check is newer than the span. */
    public void setActivity(Activity activity) {
        mActivity = activity;
        long span = mListener != null ? mListener.getCheckTimeSpan() : DEFAULT_CHECK_SPAN;
        long last = prefs().getLong(KEY_LAST_CHECK, 0L);
        long now = System.currentTimeMillis();
        // Example with a one-day span: last = 1,000,000 and now = 50,000,000 give 49,000,000 <
        // 86,400,000, so no check. If the clock now reads earlier than the stored time, the check
        // runs instead of waiting.
        if (now >= last && now - last < span) {
            NLog.d(TAG, "checked %d ms ago, next check after %d ms", now - last, span);
            return;
        }
        check(false);
    }

    /** The check the user asks for, shown on activity whatever the span. */
    public void checkVersion(Activity activity) {
        mActivity = activity;
        check(true);
    }

    /** The activity is going: drops a running check's answer and closes the update dialogs. */
    public void stopUpgrade() {
        // A pending onChecked then carries an older id and returns at once.
        mCheckId++;
        // Lets a new check start even though the old fetch may still be running on its thread.
        mChecking = false;
        dismissDialog();
        // With no activity, a late answer shows no dialog.
        mActivity = null;
    }

    private void check(final boolean manual) {
        if (mChecking) {
            return;
        }
        mChecking = true;
        // Captured for onChecked, which drops the answer if stopUpgrade or a later check has
        // raised mCheckId since.
        final int checkId = ++mCheckId;
        // Only the check the user asked for shows the loading dialog.
        if (manual && mConfirmer != null && mActivity != null) {
            dismissDialog();
            mDialog = mConfirmer.showLoadingDialog(mActivity);
        }
        // Built before the thread hop, so the listener and preferences are read on the calling
        // thread.
        final String query = buildQuery();
        TCLThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                NewVersionInfo info = null;
                boolean answered = false;
                String body = fetch(query);
                if (body != null) {
                    try {
                        info = parse(body);
                        // Also true when parse returns null: the server answered that there is no
                        // update.
                        answered = true;
                    } catch (JSONException e) {
                        NLog.w(TAG, "bad answer: " + body, e);
                    }
                }
                final NewVersionInfo newVersion = info;
                final boolean success = answered;
                // onChecked changes fields and dialogs, so it runs on the main looper.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked(checkId, manual, success, newVersion);
                    }
                });
            }
        });
    }

    private void onChecked(int checkId, boolean manual, boolean answered, NewVersionInfo info) {
        if (checkId != mCheckId) {
            return;
        }
        mChecking = false;
        dismissDialog();
        if (answered) {
            // Only an answered check records the time; a failed fetch or bad JSON leaves it, so
            // the next setActivity checks again.
            prefs().edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply();
        }
        if (mListener != null) {
            // Failure and "no update" both arrive as false with null; the listener can't tell them
            // apart.
            mListener.setNewVersion(info != null, info);
        }
        Activity activity = mActivity;
        // The listener has already been told even when no dialog can be shown.
        if (activity == null || activity.isFinishing() || mConfirmer == null) {
            return;
        }
        if (info != null) {
            showUpdateDialog(activity, info);
        } else if (manual && answered) {
            // Manual and answered with no newer version means the app is current.
            mDialog = mConfirmer.showLatestDialog(activity);
        } else if (manual) {
            // Manual and unanswered: the fetch failed or the body was not valid JSON.
            mDialog = mConfirmer.showTipDialog(activity, activity.getString(R.string.tip_network_error));
        }
    }

    private void showUpdateDialog(Activity activity, final NewVersionInfo info) {
        mDialog = mConfirmer.getCustomDialog(info, activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other button declines; declining only closes the app when the version is
                // forced and a listener is set.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    download(info);
                } else if (info.forceUpdate && mListener != null) {
                    mListener.exitApp();
                }
            }
        });
        // The confirmer may return null or a dialog already showing; only one not yet shown is
        // shown.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so a later dismissDialog does nothing.
        mDialog = null;
    }

    private String buildQuery() {
        String url = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(KEY_UPDATE_URL, mContext.getString(com.cyrero.music5.R.string.update_url));
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("package", mContext.getPackageName())
                .appendQueryParameter("versionCode", String.valueOf(versionCode()));
        // With no listener, or one that wants the device's language, the device language is sent,
        // e.g. language=fr for a French locale; otherwise the parameter is left out.
        if (mListener == null || !mListener.isUseWebLanguage()) {
            builder.appendQueryParameter("language", Locale.getDefault().getLanguage());
        }
        return builder.build().toString();
    }

    private int versionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The query then carries versionCode=0.
            return 0;
        }
    }

    /** The body of url, or null when it can't be had. */
    private static String fetch(String url) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpClient client = new HttpClient();
        client.setContentHandler(new ContentHandler() {
            @Override
            public boolean prepare(long curpos, long total) {
                // Accepts the transfer whatever its position and total.
                return true;
            }

            @Override
            public boolean handle(byte[] datas, int offset, int len) {
                body.write(datas, offset, len);
                // Each chunk is appended, so body holds the whole response when the fetch returns.
                return true;
            }

            @Override
            public void complete(int cause, int curpos) {
            }
        });
        int cause = client.fetchInternetResource(url, 0, -1L);
        // Any non-zero cause counts as no answer; whatever was received is discarded.
        if (cause != 0) {
            NLog.w(TAG, "update query failed, cause " + cause);
            return null;
        }
        try {
            return body.toString("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The newer version the answer offers, or null when it offers none. */
    private static NewVersionInfo parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // A missing "update" key throws JSONException, and the check counts as unanswered.
        if (!json.getBoolean("update")) {
            return null;
        }
        NewVersionInfo info = new NewVersionInfo();
        // versionCode, versionName and url are required and throw when missing; description and
        // force default to "" and false.
        info.versionCode = json.getInt("versionCode");
        info.versionName = json.getString("versionName");
        info.description = json.optString("description");
        info.downloadUrl = json.getString("url");
        info.forceUpdate = json.optBoolean("force");
        return info;
    }

    private void download(NewVersionInfo info) {
        // A second accept while a download runs is ignored.
        if (mDownloading != null) {
            return;
        }
        File dir = mContext.getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable; internal storage is
        // used then.
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        // Example: package a.b at versionCode 42 gives <dir>/a.b_42.apk.
        info.apkPath = new File(dir, mContext.getPackageName() + "_" + info.versionCode + ".apk").getAbsolutePath();
        final URLParams params = new URLParams();
        params.url = info.downloadUrl;
        params.pathFile = new File(info.apkPath);
        // The tag is this same object, which DownloadSubscriber compares by identity.
        params.tag = info;
        mDownloading = info;
        mProgress = 0;
        // 0% is shown before the downloader thread starts.
        mNotify.showProgressNotification(info, 0);
        TCLThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                // Progress, completion and failure come back through NotificationCenter as
                // DownloadEvents.
                new ApkDownloader().download(params);
            }
        });
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Hears the downloader (on the main thread) about the package being downloaded now. */
    private class DownloadSubscriber implements TopicSubscriber<DownloadEvent> {
        @Override
        public void onEvent(String topic, DownloadEvent e) {
            NewVersionInfo info = mDownloading;
            // Events of other downloads, or those arriving after this one ended, are ignored.
            if (info == null || e.params == null || e.params.tag != info) {
                return;
            }
            switch (e.event) {
                case DownloadEvent.DE_START:
                case DownloadEvent.DE_PROGRESS:
                    // Only a changed value is notified: extras 10, 10, 11 give two notifications.
                    if (e.extra != mProgress) {
                        mProgress = e.extra;
                        mNotify.showProgressNotification(info, e.extra);
                    }
                    break;
                case DownloadEvent.DE_COMPLETE:
                    // Cleared first, so a new download can start from the broadcast's receivers.
                    mDownloading = null;
                    mNotify.showFinishNotification(info);
                    Intent complete = new Intent(ACTION_DOWNLOAD_COMPLETE);
                    complete.putExtra("path", info.apkPath);
                    complete.putExtra("versionCode", info.versionCode);
                    mContext.sendBroadcast(complete);
                    break;
                case DownloadEvent.DE_FAIL:
                    mDownloading = null;
                    mNotify.showErrorNotification(info, e.extra);
                    Intent fail = new Intent(ACTION_DOWNLOAD_FAIL);
                    // The whole NewVersionInfo travels in the extra, which is why it is
                    // Serializable.
                    fail.putExtra("verion_info", info);
                    mContext.sendBroadcast(fail);
                    break;
                default:
                    break;
            }
        }
    }
}

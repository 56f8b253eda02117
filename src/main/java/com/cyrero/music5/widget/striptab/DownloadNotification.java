package com.cyrero.music5.widget.striptab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyrero.music5.R;
import com.ralsadex.framework.app.AppConfigure;

/**
 * The notification of song downloads: "Downloading (n)" with the current song while some are
 * under way, "Downloaded (n)" once none is left. A tap opens the download manager.
 */
public class DownloadNotification {

    public static final int NOTIFICATION_ID = 1002;
    private static final String CHANNEL_ID = "downloads";
    /** State text of setNotification that takes the notification away. */
    private static final String CANCEL = "cancel";

    private static DownloadNotification sInstance;

    public static synchronized DownloadNotification getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadNotification();
        }
        return sInstance;
    }

    /**
     * downloading: songs under way; downloaded: songs finished; state: the song being downloaded,
     * or "cancel" to take the notification away. With nothing under way and nothing finished the
     * notification goes away too.
     */
    public void setNotification(int downloading, int downloaded, String state) {
        Context context = AppConfigure.getAppContext();
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (CANCEL.equals(state) || (downloading <= 0 && downloaded <= 0)) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(context.getString(R.string.app_name));
        if (downloading > 0) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentText(context.getString(R.string.download_notification_downloading, downloading)
                            + (state != null ? " " + state : ""))
                    .setProgress(0, 0, true)
                    .setOngoing(true);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(context.getString(R.string.download_notification_finished, downloaded))
                    .setAutoCancel(true);
        }
        Intent intent = new Intent().setClassName(context, "com.cyrero.music5.activities.DownloadManagerActivity")
                .putExtra("page", downloading > 0 ? "downloading" : "downloaded")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancleNotifaction() {
        Context context = AppConfigure.getAppContext();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }
}

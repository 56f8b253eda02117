/*
 * Shows an app update's download status in the status bar. The constructor caches the notification
 * service and the app's ApplicationInfo. Each of the three show methods builds a fresh
 * notification with the app's icon and label. All three post under the same id, so a progress,
 * finished or failed notice replaces whichever one is showing. Finished and failed notices carry
 * broadcast PendingIntents with version details; the progress notice has no tap action.
 */
package com.ralsadex.update.base.impl;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.update.R;
import com.ralsadex.update.base.IUpdateNotify;
import com.ralsadex.update.base.NewVersionInfo;

public class UCNormalUpdateNotify implements IUpdateNotify {
    
    Context mContext;
    NotificationManager mNotificationManager;
    
    /**
     * Single id shared by every notification posted here. Changing it in one method would leave
     * stale notices beside new ones.
     */
    public static final int UPDATE_NOTIFY_ID = 1001;
    
    public UCNormalUpdateNotify(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        applicationInfo = mContext.getApplicationInfo();
    }
    
    private void makeSureViews() {
    }
    
    /**
     * Field initializers run before the constructor body, so this null is overwritten in the
     * constructor even though the field is declared later.
     */
    ApplicationInfo applicationInfo = null;
    
    @Override
    public void showFinishNotification(NewVersionInfo versionInfo) {
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(applicationInfo.icon);
        mBuilder.setContentTitle(applicationInfo.loadLabel(mContext.getPackageManager()));
        // With auto-cancel off, tapping fires the broadcast but leaves the notification showing
        // until it is replaced or cancelled elsewhere.
        mBuilder.setAutoCancel(false);
        mBuilder.setContentText(mContext.getString(R.string.downloaded_finish));
        Intent intent = new Intent("com.ralsadex.account.intent.action.DOWNLOAD_COMPLETE");
        intent.putExtra("path", versionInfo.apkPath);
        intent.putExtra("versionCode", versionInfo.versionCode);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but swaps in these extras,
        // so the broadcast carries the latest apkPath and versionCode.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(UPDATE_NOTIFY_ID, mBuilder.build());
    }
    
    @Override
    public void showErrorNotification(NewVersionInfo versionInfo, int err) {
        makeSureViews();
        NotificationManager mNotificationManager = this.mNotificationManager;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(applicationInfo.icon);
        mBuilder.setContentTitle(applicationInfo.loadLabel(mContext.getPackageManager()));
        mBuilder.setAutoCancel(false);
        mBuilder.setContentText(mContext.getString(R.string.update_download_fail));
        Intent intent = new Intent("com.ralsadex.account.intent.action.DOWNLOAD_FAIL");
        intent.putExtra("verion_info", versionInfo);
        // A distinct action and request code 2 keep this PendingIntent apart from the completion
        // one, so neither overwrites the other's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,2,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(UPDATE_NOTIFY_ID, mBuilder.build());
    }
    
    @Override
    public void showProgressNotification(NewVersionInfo versionInfo, int progress) {
        makeSureViews();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(applicationInfo.icon);
        mBuilder.setContentTitle(applicationInfo.loadLabel(mContext.getPackageManager()));
        mBuilder.setAutoCancel(false);
        // progress is treated as a percentage and is not clamped. For example, 42 gives the
        // downloading text followed by "(42%)" and a bar filled 42 of 100.
        mBuilder.setContentText(mContext.getString(R.string.notification_downloading) + "(" + progress + "%)");
        // Sets the progress indicator to a max value, the
        // current completion percentage, and "determinate"
        // state
        mBuilder.setProgress(100, progress, false);
        
        mNotificationManager.notify(UPDATE_NOTIFY_ID, mBuilder.build());
    }
    
}

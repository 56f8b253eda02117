/*
 * Keeps one downloader for the process, tied to the application context. The first call, or a call
 * bringing a different context, makes the downloader again and makes sure AppConfigure holds that
 * context first.
 */
package com.ralsadex.mie.base.util;

import android.content.Context;

import com.ralsadex.framework.app.AppConfigure;
import com.ralsadex.mie.downloader.IDownloader;
import com.ralsadex.mie.downloader.MusicDownloader;

/**
 * Holds the application's one downloader.
 */
public class DownloadManager {

    private static DownloadManager sInstance;

    private final Context mContext;
    private final IDownloader mDownloader;

    private DownloadManager(Context context) {
        mContext = context;
        mDownloader = new MusicDownloader(context);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        // The application context is used when there is one, so an activity passed in is not kept
        // alive by the instance.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A call whose context resolves to a different object replaces the instance and with it
        // the downloader, its listeners and its in-memory task lists.
        if (sInstance == null || sInstance.mContext != app) {
            if (AppConfigure.getAppContext() != app) {
                // The download notification finds the application here.
                AppConfigure.init(app, AppConfigure.isDebug());
            }
            // The constructor builds the MusicDownloader, which reads the download store at once.
            sInstance = new DownloadManager(app);
        }
        return sInstance;
    }

    public IDownloader getDownloader() {
        return mDownloader;
    }
}

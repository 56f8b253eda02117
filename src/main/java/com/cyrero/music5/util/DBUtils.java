/*
 * Keeps one EntityManager of download tasks in static fields. It is rebuilt only when the
 * application context or the database name differs from the previous call, and the method is
 * synchronized so concurrent callers get the same instance.
 */
package com.cyrero.music5.util;

import android.content.Context;

import com.ralsadex.framework.db.EntityManager;
import com.ralsadex.mie.downloader.DownloadTask;

/**
 * Hands out the store of download tasks (one table keyed by mKey).
 */
public class DBUtils {

    private static final String DOWNLOAD_DB = "download.db";

    private static EntityManager<DownloadTask> sDownloadTaskManager;
    private static Context sContext;
    private static String sDbName;

    /** dbName null means the app's download database. */
    public static synchronized EntityManager<DownloadTask> getDownloadTaskManager(Context context, String dbName) {
        String name = dbName != null ? dbName : DOWNLOAD_DB;
        // The static manager holds the application context rather than the caller's, falling back
        // to the caller's when it is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // For example, a call with "a.db" followed by one with null replaces the manager with one
        // on download.db.
        if (sDownloadTaskManager == null || sContext != app || !name.equals(sDbName)) {
            sDownloadTaskManager = new EntityManager<DownloadTask>(app, DownloadTask.class, "mKey", name);
            sContext = app;
            sDbName = name;
        }
        return sDownloadTaskManager;
    }
}

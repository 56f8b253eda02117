package com.ralsadex.framework.app;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralsadex.framework.log.NLog;

import java.io.File;

/**
 * Process-wide settings of the framework: the application context, debug flag, log type and
 * the storage folders.
 */
public class AppConfigure {

    private static Context sAppContext;
    private static boolean sDebug;

    public static void init(Context context, boolean debug) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sDebug = debug;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /** 0 turns logging off; any other type keeps it on. */
    public static void setLogType(int type) {
        NLog.setEnabled(type != 0);
    }

    public static int getVersionCode() {
        try {
            return sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The named folder under the app's files folder, made if needed. */
    public static String getStoragePath(String name) {
        File dir = new File(sAppContext.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

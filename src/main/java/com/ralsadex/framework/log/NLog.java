/*
 * Forwards messages to android.util.Log only while one static flag is on. The v and d calls first
 * apply printf-style formatting, while i, w and e log the message string as given.
 */
package com.ralsadex.framework.log;

import android.util.Log;

/**
 * Log front end of the framework: formats "%d"-style messages and hands them to android.util.Log.
 */
public class NLog {

    /**
     * On by default. AppConfigure.setLogType turns it off for type 0.
     */
    private static boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void v(String tag, String format, Object... args) {
        if (sEnabled) {
            Log.v(tag, format(format, args));
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (sEnabled) {
            Log.d(tag, format(format, args));
        }
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sEnabled) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void printStackTrace(Throwable tr) {
        if (sEnabled) {
            Log.e("NLog", Log.getStackTraceString(tr));
        }
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // With no arguments the format is logged verbatim, so a literal "%" cannot make
        // String.format throw.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}

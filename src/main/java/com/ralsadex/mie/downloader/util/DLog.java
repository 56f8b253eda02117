package com.ralsadex.mie.downloader.util;

import com.ralsadex.framework.log.NLog;

/**
 * Log of the downloader, under one tag.
 */
public class DLog {

    private static final String TAG = "Downloader";

    public static void v(String msg) {
        NLog.v(TAG, "%s", msg);
    }
}

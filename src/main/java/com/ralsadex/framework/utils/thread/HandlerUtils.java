package com.ralsadex.framework.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks one after another on a background (non-UI) handler thread, made on first use.
 */
public class HandlerUtils {

    private static HandlerThread sThread;
    private static Handler sHandler;

    public static synchronized void runNuiTask(Runnable task) {
        if (sHandler == null) {
            sThread = new HandlerThread("nui-task");
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
        sHandler.post(task);
    }

    /** Stops the background thread; tasks not yet run are dropped. */
    public static synchronized void destory() {
        if (sThread != null) {
            sThread.quit();
            sThread = null;
            sHandler = null;
        }
    }
}

/*
 * Runs tasks on one process-wide cached thread pool, whose threads come from a
 * PriorityThreadFactory given the background priority. A cached pool reuses an idle thread and
 * starts a new one when none is free, so tasks do not wait in a queue.
 */
package com.ralsadex.framework.utils.thread;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool of background threads.
 */
public class TCLThreadPool {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(
            new PriorityThreadFactory("tcl-pool", Process.THREAD_PRIORITY_BACKGROUND));

    public static void runOnNonUIThread(Runnable task) {
        sExecutor.execute(task);
    }
}

package com.cyrero.music5.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cyrero.music5.adapters.QueueAdapter;
import com.evlevan.common.media.MediaQueue;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

/**
 * The tracks to be removed from queue should not be removed instantly, because user can cancel the operation by touching
 * "undo" button in the snack bar. So the removing track task is delayed. And the tracks will be removed
 * in a worker thread.
 */
public final class AsyncRemoveTracksFromQueueStaticTask {

    private static class WorkerThreadHandler extends Handler {

        public Set<QueueAdapter.DismissedInfo> dismissedInfos = new HashSet<>();
        public WeakReference<QueueAdapter> queueAdapterRef = new WeakReference<>(null);
        public WeakReference<QueueSnackBarViewUtil> snackBarRef = new WeakReference<>(null);
        public Object dismissedInfosLock = new Object();

        public WorkerThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            sGuiHandler.post(new Runnable() {
                @Override
                public void run() {
                    QueueSnackBarViewUtil snackBarViewUtil = snackBarRef.get();
                    if (snackBarViewUtil != null) {
                        if (snackBarViewUtil.isShowing()) {
                            snackBarViewUtil.dismiss();
                        }
                    }
                }
            });

            synchronized (sWorkerThreadHandler.dismissedInfosLock) {
                Set<QueueAdapter.DismissedInfo> localDismissedInfos = dismissedInfos;
                StringBuilder idsToDelete = new StringBuilder("_id").append(" IN (");
                if (dismissedInfos != null && !dismissedInfos.isEmpty()) {
                    for (QueueAdapter.DismissedInfo info : localDismissedInfos) {
                        idsToDelete.append(info.itemId).append(",");
                    }

                    String selection = idsToDelete.substring(0, idsToDelete.length() - 1) + ")";
                    MediaQueue mediaQueue = MediaQueue.getInstance();
                    if (mediaQueue != null) {
                        mediaQueue.removeMediaWithSelection(selection, null);
                    }
                    dismissedInfos = null;
                    if (queueAdapterRef.get() != null) {
                        queueAdapterRef.get().clearDismissedInfos();
                    }
                }
            }
        }
    }

    private static Looper sLooper;
    private static WorkerThreadHandler sWorkerThreadHandler;
    private static Handler sGuiHandler;

    static {
        sLooper = null;
        sGuiHandler = new Handler();
        synchronized (AsyncRemoveTracksFromQueueStaticTask.class) {
            if (sLooper == null) {
                // Start a separate worker thread so that removing tracks
                // doesn't block the main thread.
                HandlerThread thread = new HandlerThread("AsyncRemoveQueueTracksWorker");
                thread.start();

                sLooper = thread.getLooper();
            }
        }

        // Construct the handler that's a part of the worker thread
        sWorkerThreadHandler = new WorkerThreadHandler(sLooper);

    }

    public static void cancelRemoveTask() {
        // Remove messages on WorkerThreadHandler's message queue
        sWorkerThreadHandler.removeCallbacksAndMessages(null);

        // Also clear the dismissedInfos set
        synchronized (sWorkerThreadHandler.dismissedInfosLock) {
            sWorkerThreadHandler.dismissedInfos = null;
        }

    }

    public static void postRemoveTask(long remainingTimeToRemove,
                                      Set<QueueAdapter.DismissedInfo> dismissedInfos, QueueAdapter queueAdapter, QueueSnackBarViewUtil snackBarViewUtil) {
        // Cancel potential old things to remove in message queue
        cancelRemoveTask();

        // Set the infos that will be removed
        synchronized (sWorkerThreadHandler.dismissedInfosLock) {
            // Assign the new dismissedInfos to the worker handler.
            sWorkerThreadHandler.dismissedInfos = dismissedInfos;
            sWorkerThreadHandler.queueAdapterRef = new WeakReference<QueueAdapter>(
                    queueAdapter);

            sWorkerThreadHandler.snackBarRef = new WeakReference<>(snackBarViewUtil);
        }
        sWorkerThreadHandler.sendEmptyMessageDelayed(0, remainingTimeToRemove);
    }
}

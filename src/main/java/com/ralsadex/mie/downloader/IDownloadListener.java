package com.ralsadex.mie.downloader;

/**
 * Told of the downloader's tasks, on the main thread, for each task it accepts.
 */
public interface IDownloadListener {

    /** The task's mStatus has changed. */
    void onDownloadStatusChange(DownloadTask item);

    /**
     * Bytes received so far of totalSize; speeds in bytes per second (over the last stretch and
     * the best so far), remaining in seconds (-1 while unknown).
     */
    void onDownloadProgress(DownloadTask item, long downloadSize, long totalSize, int lastSpeed, int maxSpeed, long remaining);

    /** Whether this listener wants to hear of the task. */
    boolean acceptItem(DownloadTask item);
}

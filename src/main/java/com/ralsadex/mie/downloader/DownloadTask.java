package com.ralsadex.mie.downloader;

/**
 * One download: a song of the online catalogue (kept in the download store, keyed by mKey, the
 * song's id), a lyric file (isLyric) or a song's artwork (mStatus 7).
 * <p>
 * mStatus: 0 stopped (not started for want of network, or failed), 1 waiting, 2 downloading,
 * 3 finished, 4 the stored file URL was refused (start again through startMusicDownload for a new
 * one), 5 paused, 6 the connection broke (start again through startMusicDownload), 7 artwork.
 */
public class DownloadTask {

    public String mKey;
    public String mName;
    public String mUrl;
    public int mStatus;
    /** Where the finished file is; the download fills {@link #getTempFilePath()} first. */
    public String mFilePath;
    public long mFileTotalSize;
    public long mFileDownloadedSize;
    public long mDownloadFinishtime;

    public String song_name;
    public String artist_name;
    public String album_name;
    public String album_logo;
    public String artist_logo;
    /** Seconds. */
    public int length;
    public boolean isLyric;

    /** What a DOWNLOAD_SUBSCRISBER event says of the task: "DOWNLOADED" or "DELETE". */
    public transient String action;
    /** Selection of the downloaded list's batch mode. */
    public transient boolean isInSelectedMode;

    public String getFinalFilePath() {
        return mFilePath;
    }

    public String getTempFilePath() {
        return mFilePath == null ? null : mFilePath + ".tmp";
    }

    /** Tasks are the same download when their keys are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) o;
        return mKey != null && mKey.equals(other.mKey) && isLyric == other.isLyric;
    }

    @Override
    public int hashCode() {
        return mKey == null ? 0 : mKey.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadTask{" + mKey + ", " + mName + ", status " + mStatus + "}";
    }
}

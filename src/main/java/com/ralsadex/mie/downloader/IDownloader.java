package com.ralsadex.mie.downloader;

import com.cyrero.music5.bean.SongDetailBean;

import java.util.List;

/**
 * Downloads songs of the online catalogue into the music folder and the library, and lyric and
 * artwork files beside them.
 */
public interface IDownloader {

    /**
     * Downloads the catalogue song with this id: its details and file URL are fetched first.
     * A song already downloaded (its file still there) or under way is left as it is; a stopped,
     * paused or failed one starts again.
     */
    void startMusicDownload(String songId);

    /** startMusicDownload for each song's song_id. */
    void startBatchMusicDownload(List<SongDetailBean> songs);

    /** Downloads a lyric file from url and saves it as fileName in the lyric folder. */
    void startLyricDownload(String url, String fileName);

    /**
     * Fetches the task's album_logo and artist_logo images into the artwork folder and sets them
     * on the library's songs of that title and artist that have none.
     */
    void startPictureDownload(DownloadTask task);

    /**
     * Resumes a stopped or paused song download from its stored URL, if the network allows it
     * (any network, but no mobile data while "try_WLAN_only" is set); otherwise it stays stopped.
     */
    void startDownloadInNetwork(DownloadTask task);

    /** Stops a song download, keeping what it received (mStatus 5). */
    void pauseDownload(DownloadTask task);

    /** Stops the task and forgets it (store and partial file); the finished file stays. */
    void deleteDownload(DownloadTask task);

    /** The tasks not yet finished (songs, lyrics and artwork under way), in a new list. */
    List<DownloadTask> getAllTask();

    void addDownloadListener(IDownloadListener listener);

    void removeDownloadListener(IDownloadListener listener);
}
